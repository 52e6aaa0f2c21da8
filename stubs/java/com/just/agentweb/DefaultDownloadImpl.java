/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the web view's download listener. It asks
 * the permission interceptor, then makes the download request and enqueues it.
 */
package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.ResourceRequest;

public class DefaultDownloadImpl implements DownloadListener {

    protected final Activity mActivity;
    protected final WebView mWebView;
    protected final PermissionInterceptor mPermissionInterceptor;

    public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        mActivity = activity;
        mWebView = webView;
        mPermissionInterceptor = permissionInterceptor;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The file goes into the app's own storage, so only the network is needed.
        if (mPermissionInterceptor != null
                && mPermissionInterceptor.intercept(url, new String[]{Manifest.permission.INTERNET}, "download")) {
            return;
        }
        taskEnqueue(createResourceRequest(url));
    }

    protected ResourceRequest createResourceRequest(String url) {
        return DownloadImpl.getInstance().with(mActivity.getApplicationContext()).url(url);
    }

    protected void taskEnqueue(ResourceRequest resourceRequest) {
        resourceRequest.enqueue(new DownloadListenerAdapter());
    }
}
