/*
 * Keeps AgentWeb's base UI controller behaviour and also logs every message it shows. The
 * item-selection prompt is passed straight to the base implementation.
 */
package com.zennonix.app.adr.common;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;

public class UIController extends AgentWebUIControllerImplBase {

    private Activity mActivity;

    public UIController(Activity activity)
    {
        mActivity=activity;
    }


    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);
        // TAG comes from the base class, and the log call runs after the base class has shown the
        // message.
        Log.i(TAG, "message:" + message );
    }

    @Override
    public void onSelectItemsPrompt(WebView webView, String msg, String[] strings, Handler.Callback callback) {
        super.onSelectItemsPrompt(webView, msg, strings, callback);
    }
}
