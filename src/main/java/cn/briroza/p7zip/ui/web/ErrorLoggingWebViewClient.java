/*
 * Handles WebView load callbacks by logging failures and turning images back on when a page
 * finishes. Both onReceivedError overloads set the errorReceived flag, SSL errors cancel the load,
 * and tapped links are loaded back into the same view. It works with JTWevView, whose settings
 * block network images until onPageFinished here clears that block.
 */
package cn.briroza.p7zip.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ErrorLoggingWebViewClient extends WebViewClient {

    private final String tag = "UWebViewClient";
    private Dialog dialog;
    /**
     * Set true by either onReceivedError overload; nothing in this class resets it, so once any
     * load fails it stays true for the life of the client.
     */
    private boolean errorReceived;

    private Activity activity;

    public ErrorLoggingWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("TAG","onPageFinished:"+url);
        // Turns images back on once a page finishes, the other half of the pre-19 deferral and of
        // the network image block in JTWevView.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        // The block is cleared on every finished page, whatever the API level.
        view.getSettings().setBlockNetworkImage(false);
        if (dialog!=null){
            Log.i(tag, "onPageFinished: dialog closed");
        }
        super.onPageFinished(view, url);
    }
    /**
     * Pre-API-23 form of the error callback; it logs the numeric error code, the description and
     * the failing URL.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        errorReceived = true;
        Log.e("TAG" , "errorCode:" + errorCode);
        Log.e("TAG" , "description:" + description);
        Log.e("TAG" , "failingUrl:" + failingUrl);
    }

    /**
     * API 23 form, which receives a WebResourceError object; its code and description are logged,
     * but the request URL is not.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        errorReceived = true;
        if (dialog!=null){
            Log.i(tag, "onReceivedError: dialog closed");
        }
        int errorCode = error.getErrorCode();
        CharSequence description = error.getDescription();
        Log.e("TAG" , "errorCode:" + errorCode);
        Log.e("TAG" , "description:" + description);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (dialog!=null){
            Log.i(tag, "onReceivedHttpError: dialog closed");
        }
    }

    /**
     * Cancelling the handler makes the WebView abort the load on any certificate error instead of
     * going on over that connection.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        if (dialog!=null){
            Log.i(tag, "onReceivedSslError: dialog closed");
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returning true after loadUrl keeps navigation inside this WebView, so tapped links do not
     * hand off to another app or browser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("TAG","url:"+url);

        if (url!=null&& !url.startsWith("http://")){
            url.startsWith("https://");
        }
        view.loadUrl(url);
        return true;
    }


}
