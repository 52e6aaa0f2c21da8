/*
 * Shows one stored list (the key comes from the "data_key" argument) inside the page loaded by the
 * base web fragment, and lets the user clear it. After each successful request, RefreshView stores
 * the key in favCode, reads the saved data for it with getFavoriteSharePrint and passes that data
 * to the page's refreshView script. Page scripts remove single entries through FavoriteInterface,
 * and the toolbar item clears the whole list after a confirm dialog. favCode is the state these
 * paths share, and it holds "" until the first successful request sets it.
 */
package com.zennonix.app.adr.modules.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.fragment.VsWebFragment;

public class FavoriteFragment extends VsWebFragment {
    /**
     * Set as a side effect in RefreshView, then read by the clear dialog and by
     * FavoriteInterface.removeFavorite to pick which stored list to change.
     */
    public String favCode = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb != null) {
            // Registered under the name "iOSApp" so page scripts can call removeFavorite on this
            // fragment.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new FavoriteInterface(mAgentWeb, this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        // Without this flag Android never calls onCreateOptionsMenu, so the clear item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Context ctx = getContext();
        if (item.getItemId() == R.id.app_bar_clearffm) {
            String favTitle = "";
            // Maps the stored key to the title shown in the dialog and toast, so "data_marked"
            // picks its matching title; any other key leaves the title empty and the text still
            // reads correctly.
            if (favCode.equals("data_shared"))
                favTitle = "分享";
            else if (favCode.equals("data_marked"))
                favTitle = "收藏";
            else if (favCode.equals("data_footed"))
                favTitle = "足迹";

            // The anonymous listener can only capture an effectively final local, so the title is
            // copied once here.
            final String final_favTitle = favTitle;
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("您确定要清除" + favTitle + "吗？")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored list first, then empties the page's rendered
                                // panel so the screen matches the store without a reload.
                                clearFavoriteSharePrint(favCode);
                                mAgentWeb.getJsAccessEntrace().quickCallJs("$('.weui-panel__bd').html('')");
                                Toast.makeText(ctx, final_favTitle + "内容已清除", Toast.LENGTH_SHORT).show();
                            }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }

        // The base class still handles every item, including the clear item after the dialog is
        // shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doRequestSuccess() {
        super.doRequestSuccess();
        // Runs after the page has loaded, so the page's refreshView function exists when it is
        // called.
        RefreshView();
    }

    @Override
    public String getArticleType() {
        return getArguments().getString("navTitle");
    }

    private void RefreshView() {
        // The assignment inside the condition updates favCode before the emptiness test, so the
        // page is refreshed only when arguments exist and the key is non-empty.
        if(getArguments() != null && !TextUtils.isEmpty(favCode = getArguments().getString("data_key"))) {
            String data = this.getFavoriteSharePrint(favCode);
            mAgentWeb.getJsAccessEntrace().quickCallJs("refreshView", data);
        }
   }
}
