/*
 * Article reader page that gives its scripts an AndroidInterface and offers share and bookmark
 * menu items. Each successful page load records the current article with setFavoriteSharePrint
 * under "data_footed".
 */
package com.zennonix.app.adr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.common.AndroidInterface;

import java.util.Map;

/**
 * 阅读文章
 */
public class ArticleFragment extends VsWebFragment {


    @Override
    public void onViewCreated(View pView, Bundle pBundle)
    {
        super.onViewCreated(pView, pBundle);

        if (mAgentWeb!=null)
        {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb,this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.article_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The article map is read once per click and used by both branches, so it must not be
        // null.
        Map<String,String> article=getCurrArticle();

        switch (item.getItemId())
        {
            case R.id.app_bar_share:

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);

                // With the title "Hello" and URL u, the shared text is "Hello u". A missing or
                // empty title sends just the URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(article.get("title")) ? getUrl() : article.get("title") + " " + getUrl());

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "分享"));

                // This is recorded under "data_shared" as soon as the chooser opens, whether or
                // not the user finishes sharing.
                setFavoriteSharePrint("data_shared",article);

                break;

            case R.id.app_bar_marked:

                // The boolean from setFavoriteSharePrint decides which of the two toasts is shown.
                if (setFavoriteSharePrint("data_marked",article))
                {
                    Toast.makeText(getContext(), "已添加到收藏",  Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getContext(), "本文无法收藏",  Toast.LENGTH_SHORT).show();
                }

                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doRequestSuccess()
    {
        super.doRequestSuccess();
        // This runs after the base class has handled the successful load, so getCurrArticle
        // reflects the page that just loaded.
        setFavoriteSharePrint("data_footed", getCurrArticle());
    }
}
