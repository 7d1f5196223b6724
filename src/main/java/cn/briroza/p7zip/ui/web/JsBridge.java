/*
 * Exposes a method to page JavaScript: JTWevView registers an instance under the name "app", and
 * androidLocate only writes a log line when page script calls it.
 */
package cn.briroza.p7zip.ui.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

class JsBridge {
    private final String TAG = JsBridge.class.getSimpleName();
    private Activity activity;
    private String lastMessage="";

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void androidLocate() {
        Log.i("TAG","androidLocate");
    }
}
