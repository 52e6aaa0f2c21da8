/*
 * Web fragment for the home page. Once its view exists, it gives the page a favorites bridge under
 * the name iOSApp. It also forwards any non-empty launch_link extra from the hosting activity's
 * intent to the inherited protocol handler. Pull-to-refresh reloads the current web page before
 * running the inherited refresh step.
 */
package com.zennonix.app.adr.modules.home;

import android.os.Bundle;
import android.view.View;

import com.zennonix.app.adr.fragment.SmartRefreshWebFragment;
import com.zennonix.app.adr.modules.mine.FavoriteInterface;

/**
 * 说明：首页的Fragment
 */
public class HomeFragment extends SmartRefreshWebFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bridge is added only when the inherited AgentWeb instance exists; otherwise the page
        // gets no iOSApp object.
        if (mAgentWeb!=null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new FavoriteInterface(mAgentWeb, this));
        }
        //解析启动时传入的链接
        if (getActivity().getIntent().hasExtra("launch_link")){
            String launchLink = getActivity().getIntent().getStringExtra("launch_link");
            if (!"".equals(launchLink)) handleVsappProtocal(launchLink);
        }
    }

    @Override
    protected void doRequestSuccess() {
        super.doRequestSuccess();
    }

    @Override
    protected void doRefreshPage(){
        // Reloads the web content first, so the inherited refresh step runs after the reload has
        // been requested.
        mAgentWeb.getUrlLoader().reload();
        super.doRefreshPage();
    }

    @Override
    public String getUrl() {
        return "https://www.app.example/appgui/home";
    }

}
