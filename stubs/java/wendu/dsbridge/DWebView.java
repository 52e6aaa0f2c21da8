/*
 * Stand-in for DSBridge (wendu.dsbridge), which no registry here serves: the app only creates the
 * web view; its own bridge goes through addJavascriptInterface.
 */
package wendu.dsbridge;

import android.content.Context;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
    }
}
