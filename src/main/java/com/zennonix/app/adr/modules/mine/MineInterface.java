/*
 * Bridge for the user home page. The three go methods each open FavoriteActivity with the same
 * local asset template and differ only in navTitle and data_key. FavoriteFragment reads navTitle
 * through getArticleType and uses data_key as the key of the stored list. logout clears the saved
 * cookies and resets CommonVars.saveYYYYMMDD.
 */
package com.zennonix.app.adr.modules.mine;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.activity.FavoriteActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.fragment.VsWebFragment;

public class MineInterface extends AndroidInterface {
    public MineInterface(AgentWeb agentWeb, Fragment fragment) {
        super(agentWeb, fragment);
    }

    @JavascriptInterface
    public void goFavorite() {
        // Handed to deliver because bridge calls arrive off the UI thread; the hosting activity
        // must be a MainActivity for the cast and navPush.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(VsWebFragment.URL_KEY, "file:///android_asset/html_template/app_favorite.html");
                bundle.putString("navTitle", "收藏");
                // These keys must match the ones FavoriteFragment maps to dialog titles, or its
                // clear dialog shows no name.
                bundle.putString("data_key", "data_marked");
                ((MainActivity) fragment.getActivity()).navPush(FavoriteActivity.class, bundle);
            }
        });
    }

    @JavascriptInterface
    public void goShared() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(VsWebFragment.URL_KEY, "file:///android_asset/html_template/app_favorite.html");
                bundle.putString("navTitle", "分享");
                bundle.putString("data_key", "data_shared");
                ((MainActivity) fragment.getActivity()).navPush(FavoriteActivity.class, bundle);
            }
        });
    }

    @JavascriptInterface
    public void goFooted() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(VsWebFragment.URL_KEY, "file:///android_asset/html_template/app_favorite.html");
                bundle.putString("navTitle", "足迹");
                bundle.putString("data_key", "data_footed");
                ((MainActivity) fragment.getActivity()).navPush(FavoriteActivity.class, bundle);
            }
        });
    }

    /**
     * The script argument is ignored. Unlike the go methods, this runs directly on the calling
     * bridge thread.
     */
    @JavascriptInterface
    public void logout(String script) {
        ((MineFragment)fragment).saveCookies("");
        CommonVars.saveYYYYMMDD = "";
    }
}
