/*
 * Shows the user home page with pull-to-refresh and registers MineInterface as the "iOSApp" bridge
 * for navigation and logout. After each successful load, it writes the cache size and the app
 * version into page elements through jQuery. A manual refresh reloads the WebView.
 */
package com.zennonix.app.adr.modules.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.zennonix.app.adr.fragment.SmartRefreshWebFragment;

public class MineFragment extends SmartRefreshWebFragment {
    @Override
    public String getUrl() {
        return "https://www.portal.example/appgui/user/home";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb != null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new MineInterface(mAgentWeb, this));
        }
    }

    @Override
    protected void doRequestSuccess() {
        super.doRequestSuccess();
        // Runs only after the request succeeds, so the page's jQuery and target elements exist;
        // each value is placed inside single quotes in the script text.
        mAgentWeb.getWebCreator().getWebView().evaluateJavascript("jQuery('#cacheLabel').html('"+ getShowCacheSize() +"')", null);
        mAgentWeb.getWebCreator().getWebView().evaluateJavascript("jQuery('#aboutVersion').html('"+ versionName() +"')", null);
    }

    @Override
    protected void doRefreshPage() {
        // The WebView reload starts before the base class finishes its own refresh handling.
        mAgentWeb.getUrlLoader().reload();
        super.doRefreshPage();
    }

    /**
     * Returns "" if the package lookup fails, so the version label is then set to empty text.
     */
    private String versionName () {
        PackageManager manager = getContext().getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
