/*
 * Sends WebView JavaScript console output to the Android log and leaves alert and confirm dialogs
 * to the default WebChromeClient handling.
 */
package cn.briroza.p7zip.ui.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsWebChromeClient extends WebChromeClient {
    private Activity activity;

    public JsWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each message is logged with its script line number; returning false lets the WebView's
     * default console handling run as well.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        super.onConsoleMessage(consoleMessage);
        Log.i("", "js LineNumber:" + consoleMessage.lineNumber()
                + "-Message:" + consoleMessage.message());
        return false;
    }

    @Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(null, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }
}
