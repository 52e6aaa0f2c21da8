/*
 * Gives AgentWeb a page view through IWebLayout. The constructor builds one WebView as the only
 * child of a FrameLayout, and the two getters return those same two views for the object's life.
 */
package com.zennonix.app.adr.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/**
 * Plain web layout: the WebView in a FrameLayout, without pull-to-refresh.
 */
public class WebLayout implements IWebLayout {

    private final FrameLayout mLayout;

    private final WebView mWebView;

    public WebLayout(Activity activity) {
        this.mLayout = new FrameLayout(activity);
        this.mWebView = new WebView(activity);
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the frame.
        this.mLayout.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public ViewGroup getLayout() {
        return this.mLayout;
    }

    @Override
    public WebView getWebView() {
        return this.mWebView;
    }
}
