/*
 * Stand-in for the AgentWeb library (com.just.agentweb): turns on JavaScript and DOM storage,
 * binds the agent, then sets the download listener (which subclasses replace).
 */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings, WebListenerManager {

    private WebSettings mWebSettings;
    private AgentWeb mAgent;

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    void bind(AgentWeb agentWeb, WebView webView) {
        mAgent = agentWeb;
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        bindAgentWebSupport(agentWeb);
        setDownloader(webView, null);
    }

    @Override
    public WebSettings getWebSettings() {
        return mWebSettings;
    }

    /** Makes the listener the web view's; the user is told when a download starts. */
    @Override
    public WebListenerManager setDownloader(WebView webView, final DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mAgent.mUIController.onShowMessage("开始下载 " + url, "onDownloadStart");
                downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        return this;
    }
}
