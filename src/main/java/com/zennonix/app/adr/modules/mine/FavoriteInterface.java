/*
 * Bridge that exposes removeFavorite to the list page. It uses the agentWeb, fragment and deliver
 * fields inherited from AndroidInterface.
 */
package com.zennonix.app.adr.modules.mine;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.zennonix.app.adr.common.AndroidInterface;

public class FavoriteInterface extends AndroidInterface {
    public FavoriteInterface(AgentWeb agentWeb, Fragment fragment) {
        super(agentWeb, fragment);
    }

    @JavascriptInterface
    public void removeFavorite(final String url) {
        // Bridge calls arrive on a WebView thread, so the deletion is handed to the inherited
        // deliver.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The cast holds because FavoriteFragment passes itself; favCode is read when the
                // task runs.
                FavoriteFragment fragment = ((FavoriteFragment)FavoriteInterface.this.fragment);
                fragment.delFavoriteSharePrint(fragment.favCode, url);
            }
        });
    }
}
