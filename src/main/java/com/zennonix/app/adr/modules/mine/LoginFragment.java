/*
 * Web fragment for a page that, once its view exists, exposes the shared AndroidInterface bridge
 * to page scripts under the name "iOSApp".
 */
package com.zennonix.app.adr.modules.mine;

import android.os.Bundle;
import android.view.View;

import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.fragment.VsWebFragment;

public class LoginFragment extends VsWebFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb != null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb, this));
        }
    }
}
