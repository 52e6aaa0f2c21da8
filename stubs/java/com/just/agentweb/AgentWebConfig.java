/*
 * Stand-in for the AgentWeb library (com.just.agentweb): web view debugging and the cookie store.
 */
package com.just.agentweb;

import android.webkit.CookieManager;
import android.webkit.WebView;

public class AgentWebConfig {

    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
