/*
 * Inflates the refresh layout once in the constructor. It hands AgentWeb the refresh container as
 * the outer layout and the WebView inside it as the web view, and both getters return those same
 * instances on every call.
 */
package com.zennonix.app.adr.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennonix.app.adr.R;

/**
 * Web layout that wraps the WebView in a SmartRefreshLayout for pull-to-refresh.
 */
public class SmartRefreshWebLayout implements IWebLayout {

    private final SmartRefreshLayout mSmartRefreshLayout;

    private final WebView mWebView;

    public SmartRefreshWebLayout(Activity activity) {
        // Inflated with no parent, so the view is not attached here; the caller adds the layout
        // returned by getLayout.
        View group = activity.getLayoutInflater().inflate(R.layout.fragment_srl_web, null);
        this.mSmartRefreshLayout = group.findViewById(R.id.smarkLayout);
        // Searched inside the refresh layout, so the WebView must be a descendant of smarkLayout
        // in this XML.
        this.mWebView = mSmartRefreshLayout.findViewById(R.id.webView);
    }

    @Override
    public ViewGroup getLayout() {
        return this.mSmartRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return this.mWebView;
    }
}
