/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the last client of the agent's chain.
 * Web addresses load in the web view; another app's scheme is offered through the UI controller,
 * one that nothing can open is swallowed when the agent intercepts unknown URLs, and a main-frame
 * load error shows the error page.
 */
package com.just.agentweb;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class DefaultWebClient extends android.webkit.WebViewClient {

    public enum OpenOtherPageWays { ASK }

    private final AgentWeb mAgentWeb;
    private final boolean mInterceptUnkownUrl;

    DefaultWebClient(AgentWeb agentWeb, boolean interceptUnkownUrl) {
        mAgentWeb = agentWeb;
        mInterceptUnkownUrl = interceptUnkownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        String scheme = url.contains(":") ? url.substring(0, url.indexOf(':')).toLowerCase() : "";
        if (scheme.matches("https?|file|about|data|javascript|")) {
            return false;
        }
        final Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            return mInterceptUnkownUrl;
        }
        if (view.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return mInterceptUnkownUrl;
        }
        mAgentWeb.mUIController.onSelectItemsPrompt(view, "是否打开其他应用？", new String[]{"取消", "打开"}, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    view.getContext().startActivity(intent);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            mAgentWeb.showErrorPage();
        }
    }
}
