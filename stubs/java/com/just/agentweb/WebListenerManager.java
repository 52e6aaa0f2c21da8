/*
 * Stand-in for the AgentWeb library (com.just.agentweb): hands listeners to the web view.
 */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
