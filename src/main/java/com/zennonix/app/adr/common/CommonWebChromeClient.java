/*
 * Logs each page-load progress value, 0 to 100, and the WebView after the AgentWeb base class
 * handles it.
 */
package com.zennonix.app.adr.common;

import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Log.i("CommonWebChromeClient", "onProgressChanged:" + newProgress + "  view:" + view);
    }
}
