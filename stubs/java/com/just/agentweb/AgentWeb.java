/*
 * Stand-in for the AgentWeb library (com.just.agentweb), which no registry here serves. Written
 * from this app's calls only: the builder puts the web view into its parent, chains the clients
 * (middleware first, then the app's, then DefaultWebClient) and loads the address. The agent is
 * its own web creator, JS interface holder, JS access entrance and URL loader.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class AgentWeb {

    public enum SecurityType { STRICT_CHECK }

    private final Activity mActivity;
    private final WebView mWebView;
    private final FrameLayout mFrame;
    private final IAgentWebSettings mAgentWebSettings;
    private final PermissionInterceptor mPermissionInterceptor;
    final AgentWebUIControllerImplBase mUIController;
    private final int mErrorLayout;
    private final int mErrorClickId;
    private View mErrorView;

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    private AgentWeb(AgentBuilder builder) {
        mActivity = builder.mActivity;
        View content;
        if (builder.mWebLayout != null && builder.mWebLayout.getWebView() != null) {
            mWebView = builder.mWebLayout.getWebView();
            content = builder.mWebLayout.getLayout();
        } else {
            mWebView = builder.mWebView != null ? builder.mWebView : new WebView(mActivity);
            content = mWebView;
        }
        mFrame = new FrameLayout(mActivity);
        mFrame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        builder.mParent.addView(mFrame, builder.mIndex, builder.mLayoutParams);

        mPermissionInterceptor = builder.mPermissionInterceptor;
        mUIController = builder.mUIController != null ? builder.mUIController : new AgentWebUIControllerImplBase();
        mUIController.mActivity = mActivity;
        mErrorLayout = builder.mErrorLayout;
        mErrorClickId = builder.mErrorClickId;

        mAgentWebSettings = builder.mAgentWebSettings;
        if (mAgentWebSettings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) mAgentWebSettings).bind(this, mWebView);
        }

        // Middleware client first, then the app's client, then the default handling.
        android.webkit.WebViewClient next = new DefaultWebClient(this, builder.mInterceptUnkownUrl);
        if (builder.mWebViewClient != null) {
            builder.mWebViewClient.mDelegate = next;
            next = builder.mWebViewClient;
        }
        if (builder.mMiddlewareWebClient != null) {
            builder.mMiddlewareWebClient.mDelegate = next;
            next = builder.mMiddlewareWebClient;
        }
        mWebView.setWebViewClient(next);

        android.webkit.WebChromeClient chrome = builder.mWebChromeClient;
        if (builder.mMiddlewareWebChrome != null) {
            builder.mMiddlewareWebChrome.mDelegate = chrome;
            chrome = builder.mMiddlewareWebChrome;
        }
        mWebView.setWebChromeClient(chrome);
    }

    /**
     * Returns the agent itself with nothing left to do, since the constructor has already placed
     * and set up the web view; in the library, createAgentWeb gives a PreAgentWeb, and its ready
     * call finishes that setup.
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return mAgentWebSettings;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return mPermissionInterceptor;
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public AgentWeb addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
        return this;
    }

    public AgentWeb getJsAccessEntrace() {
        return this;
    }

    /** Runs the script as it is. */
    public void quickCallJs(String js) {
        mWebView.evaluateJavascript(js, null);
    }

    /** Calls the function with each argument as an escaped JavaScript string literal. */
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            js.append(i > 0 ? "," : "").append(JSONObject.quote(params[i]));
        }
        mWebView.evaluateJavascript(js.append(')').toString(), null);
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void reload() {
        mWebView.reload();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Goes back in the page's history; false when there is none left. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /** Covers the web view with the main-frame error layout; a tap on it reloads. */
    void showErrorPage() {
        if (mErrorLayout == -1) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, mFrame, false);
            View clickView = mErrorClickId == -1 ? mErrorView : mErrorView.findViewById(mErrorClickId);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.reload();
                }
            });
            mFrame.addView(mErrorView);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private int mIndex;
        private ViewGroup.LayoutParams mLayoutParams;
        // Kept without effect: the stand-in draws no progress indicator, has one security mode
        // and always asks before another app opens a link.
        private int mIndicatorColor;
        private int mIndicatorHeight;
        private SecurityType mSecurityType;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
        private IAgentWebSettings mAgentWebSettings;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;
        private IWebLayout mWebLayout;
        private WebView mWebView;
        private PermissionInterceptor mPermissionInterceptor;
        private AgentWebUIControllerImplBase mUIController;
        private int mErrorLayout = -1;
        private int mErrorClickId = -1;
        private MiddlewareWebChromeBase mMiddlewareWebChrome;
        private MiddlewareWebClientBase mMiddlewareWebClient;
        private boolean mInterceptUnkownUrl;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mIndex = index;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator(int color, int height) {
            mIndicatorColor = color;
            mIndicatorHeight = height;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings agentWebSettings) {
            mAgentWebSettings = agentWebSettings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            mWebLayout = webLayout;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            mPermissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            mSecurityType = securityType;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            mUIController = uiController;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layout, int clickViewId) {
            mErrorLayout = layout;
            mErrorClickId = clickViewId;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middlewareWebChrome) {
            mMiddlewareWebChrome = middlewareWebChrome;
            return this;
        }

        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase middlewareWebClient) {
            mMiddlewareWebClient = middlewareWebClient;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            mInterceptUnkownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
