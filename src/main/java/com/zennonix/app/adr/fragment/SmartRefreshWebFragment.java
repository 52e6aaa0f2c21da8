/*
 * Web page inside a pull-to-refresh layout. The base class gets that layout from getWebLayout,
 * which also stores it here. A pull calls the page's reloadCurrent(), and the refresh indicator
 * stops when that script call returns.
 */
package com.zennonix.app.adr.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennonix.app.adr.widget.SmartRefreshWebLayout;

/**
 * 可刷新的web
 */
public class SmartRefreshWebFragment extends VsWebFragment {
    protected SmartRefreshWebLayout mSmartRefreshWebLayout = null;

    /**
     * The bundle becomes the fragment's arguments, which the base class can read.
     */
    public static SmartRefreshWebFragment getInstance(Bundle bundle) {
        SmartRefreshWebFragment smartRefreshWebFragment = new SmartRefreshWebFragment();
        smartRefreshWebFragment.setArguments(bundle);
        return smartRefreshWebFragment;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is still null if the base class did not call getWebLayout before this point,
        // and then no refresh listener is set.
        if (mSmartRefreshWebLayout != null) {

            final SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) mSmartRefreshWebLayout.getLayout();

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {

                    doRefreshPage();

                }
            });


        }
    }


    /**
     * 刷新页面
     */
    protected void doRefreshPage()
    {

         SmartRefreshLayout refreshLayout = (SmartRefreshLayout)mSmartRefreshWebLayout.getLayout();

        WebView webView=mAgentWeb.getWebCreator().getWebView();
        // The callback runs once the script has been evaluated, so the indicator stops then, not
        // when any reload started by reloadCurrent finishes.
        webView.evaluateJavascript("reloadCurrent()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                refreshLayout.finishRefresh();

            }
        });
    }

    @Override
    protected IWebLayout getWebLayout()
    {
        // The layout is stored as it is returned so that onViewCreated and doRefreshPage can reach
        // the SmartRefreshLayout inside it.
        return  mSmartRefreshWebLayout = new SmartRefreshWebLayout(getActivity());
    }
}
