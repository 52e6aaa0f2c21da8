/*
 * Plain web page with no options menu whose only addition to the base class is giving the page's
 * scripts an AndroidInterface under "iOSApp".
 */
package com.zennonix.app.adr.fragment;

import android.os.Bundle;
import android.view.View;

import com.zennonix.app.adr.common.AndroidInterface;

/**
 * 无menu，纯页面
 */

public class NobuttonFragment extends VsWebFragment {


    @Override
    public void onViewCreated(View pView, Bundle pBundle)
    {
        super.onViewCreated(pView, pBundle);

        if (mAgentWeb!=null)
        {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb,this));
        }
    }

}
