/*
 * Stand-in for the AgentWeb library (com.just.agentweb): a chrome client whose defaults pass each
 * call on to the next client of the agent's chain.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {

    android.webkit.WebChromeClient mDelegate;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mDelegate != null) {
            mDelegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mDelegate != null) {
            mDelegate.onReceivedTitle(view, title);
        }
    }
}
