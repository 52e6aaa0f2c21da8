/*
 * Stand-in for the AgentWeb library (com.just.agentweb): how the agent tells and asks the user.
 */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {

    protected static final String TAG = "AgentWebUIController";

    Activity mActivity;

    public void onShowMessage(String message, String from) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /** Lists the items; the callback gets the chosen item's index as the message's what. */
    public void onSelectItemsPrompt(WebView webView, String msg, String[] strings, final Handler.Callback callback) {
        new AlertDialog.Builder(webView.getContext())
                .setTitle(msg)
                .setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, which));
                    }
                }).show();
    }
}
