/*
 * Bridge for the search page that adds confirm, cancel and reset calls to AndroidInterface. Each
 * call arrives on a WebView thread and is queued through the inherited deliver. When the queued
 * task runs, it forwards to the matching SearchFragment method only if the attached fragment's
 * simple class name is SearchFragment; otherwise it does nothing.
 */
package com.zennonix.app.adr.modules.info;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.zennonix.app.adr.common.AndroidInterface;

public class SearchInterface extends AndroidInterface {

    public SearchInterface(AgentWeb agentWeb, Fragment fragment) {
        super(agentWeb, fragment);
    }

    @JavascriptInterface
    public void clickConfirm(final String passVal) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The check compares class names as text, so a subclass with another name is
                // skipped as well.
                if ("SearchFragment".equals(fragment.getClass().getSimpleName()))
                    ((SearchFragment) fragment).clickConfirm(passVal);
            }
        });
    }

    @JavascriptInterface
    public void clickCancel() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if ("SearchFragment".equals(fragment.getClass().getSimpleName()))
                    ((SearchFragment) fragment).clickCancel();
            }
        });
    }

    @JavascriptInterface
    public void clickReset() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if ("SearchFragment".equals(fragment.getClass().getSimpleName()))
                    ((SearchFragment) fragment).clickReset();
            }
        });
    }
}
