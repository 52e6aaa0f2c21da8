/*
 * Form page whose Save menu item calls the page's submitTheForm(). The item is visible only on a
 * few URLs. After each successful load, the page's #did field is filled with the device id, and
 * the editor area is sized to the fragment's height in dp.
 */
package com.zennonix.app.adr.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.common.CommonVars;

/**
 * 表单类页面，可保存
 */

public class SaveFragment extends VsWebFragment {
    /**
     * Set in onCreateOptionsMenu and used in doRequestSuccess, so the menu must exist before the
     * first load finishes.
     */
    private MenuItem saveMenu;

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
        inflater.inflate(R.menu.save_menu, menu);

        // The first item of save_menu starts hidden and is shown only once a matching page has
        // loaded.
        saveMenu=menu.getItem(0);

        saveMenu.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.app_bar_save:

                mAgentWeb.getJsAccessEntrace().quickCallJs("submitTheForm()");

                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doRequestSuccess()
    {
        super.doRequestSuccess();
        String url=mAgentWeb.getWebCreator().getWebView().getUrl();

        // For example, a URL ending in "user/profile" shows Save, and any other URL that contains
        // neither of the two paths hides it.
        if (url.contains("adfree/updateAdwithPassword")||url.contains("adcommercial/updateAdCommercial")||url.endsWith("user/profile")) {
            saveMenu.setVisible(true);
        }
        else
        {
            saveMenu.setVisible(false);
        }

        // The device id is placed inside a single-quoted JavaScript string literal.
        mAgentWeb.getJsAccessEntrace().quickCallJs("$('#did').val('"+CommonVars.DEVICE_ID+"')");

        // 编辑区高度，单位 dp
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts pixels to dp and leaves 34 dp spare. For example, a measured height of 1600 px
        // at density 2.0 gives 800 dp, and 800 − 34 = 766.
        Integer tarHeight = Math.round(getView().getMeasuredHeight()/dm.density) - 34;

        // height, max-height and the inner iframe's height all get the same value, so the editor
        // fills exactly that space.
        mAgentWeb.getJsAccessEntrace().quickCallJs("$('.mce-edit-area').css('height','"+tarHeight.toString()+"px')");
        mAgentWeb.getJsAccessEntrace().quickCallJs("$('.mce-edit-area').css('max-height','"+tarHeight.toString()+"px')");
        mAgentWeb.getJsAccessEntrace().quickCallJs("$('.mce-edit-area iframe').css('height','"+tarHeight.toString()+"px')");

    }
}
