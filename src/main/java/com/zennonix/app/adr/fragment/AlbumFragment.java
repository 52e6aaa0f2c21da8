/*
 * Web page for picking images that loads a fixed album URL and gives the page's scripts an
 * AndroidInterface. Close finishes the host activity with RESULT_CANCELED. Confirm asks the page
 * for the selected images as one comma-joined string, returns it under "retdat" with RESULT_OK,
 * then finishes.
 */
package com.zennonix.app.adr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.common.AndroidInterface;

/**
 * 文章图片选择页
 */

public class AlbumFragment extends VsWebFragment {

    @Override
    public void onViewCreated(View pView, Bundle pBundle)
    {
        super.onViewCreated(pView, pBundle);

        if (mAgentWeb!=null)
        {
            // The page's scripts reach the interface under the name "iOSApp". Registration is
            // skipped when the base class did not create mAgentWeb.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb,this));
        }

        getActivity().setTitle("图片库");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.confirm_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.app_bar_close:

                getActivity().setResult(Activity.RESULT_CANCELED,null);
                getActivity().finish();

                break;

            case R.id.app_bar_confirm:

                confirmImageChoose();

                break;


        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * 从page js 得到选择的图片
     */
    public void confirmImageChoose()
    {
        WebView webView=mAgentWeb.getWebCreator().getWebView();
        // evaluateJavascript hands back the result JSON-encoded, so a string arrives wrapped in
        // quotes. For example, "a.jpg,b.jpg" with its quotes becomes a.jpg,b.jpg, and a value
        // without surrounding quotes is passed on unchanged.
        webView.evaluateJavascript("getSelectedImages().join(',')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                if (value.startsWith("\"") && value.endsWith("\"")) {

                    value=value.substring(1, value.length()-1);
                }


                Intent intent = new Intent();

                intent.putExtra("retdat",value);

                getActivity().setResult(Activity.RESULT_OK,intent);

                getActivity().finish();

            }
        });
    }

    @Override
    public String getUrl()
    {
        // This overrides the base URL, so this page always opens the album whatever arguments it
        // was given.
        return "https://www.app.example/appgui/user/album";
    }
}
