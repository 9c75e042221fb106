/*
 * Exposes doAction to WebView JavaScript and forwards each action and parameter to the JSAction
 * callback, or drops the call when the callback is null.
 */
package id.co.quasalix.so.main;

import android.webkit.JavascriptInterface;

public class JSInterface {
    private JSAction callback;

    public JSInterface(JSAction callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void doAction(String action, String param) {
        if (this.callback != null) {
            this.callback.go(action, param);
        }
    }
}
