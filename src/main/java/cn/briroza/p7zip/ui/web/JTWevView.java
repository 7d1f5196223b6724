/*
 * Sets up a WebView subclass that shows pages inside the app. The two-argument constructor, which
 * layout inflation uses, wires in ErrorLoggingWebViewClient and JsWebChromeClient and exposes a
 * JsBridge as "app". It also hides scrollbars and overscroll, swallows long presses and then calls
 * applySettings. That constructor casts the context to Activity, so the view must be created with
 * an Activity context. The one-argument constructor only sets a background colour and skips all of
 * this setup.
 */
package cn.briroza.p7zip.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JTWevView extends WebView {
    /**
     * Format for a javascript: URL that calls a named function; the first %s takes the function
     * name and the second the argument text, so "cb" and "1" give javascript:cb(1);.
     */
    private final String jsCallTemplate = "javascript:%s(%s);";
    /**
     * Set only by the two-argument constructor, before applySettings reads it to find the private
     * cache and database directories.
     */
    private Context context;

    public JTWevView(Context context) {
        super(context);

        setBackgroundColor(85621);

    }

    @SuppressLint("SetJavaScriptEnabled")
    public JTWevView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true

                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // A WebView holds a single client, so this replaces the anonymous one set above;
        // ErrorLoggingWebViewClient also loads links in place and logs errors.
        setWebViewClient(new ErrorLoggingWebViewClient(((Activity) context)));
        setWebChromeClient(new JsWebChromeClient(((Activity) context)));

        // The bridge's @JavascriptInterface methods are bound to page script under the name app,
        // for example app.androidLocate().
        addJavascriptInterface(new JsBridge(((Activity) context)), "app");

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollContainer(false);

        // Consuming the long press suppresses the WebView's default text selection and context
        // menu.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // A software layer makes this view draw without hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        applySettings();

        setClickable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applySettings() {
        WebSettings settings = getSettings();
        // Appends " Android" to the platform default user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " Android");
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setJavaScriptEnabled(false);
        settings.setGeolocationEnabled(false);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates each folder under the app's private storage if it is missing, so app
        // cache, databases and geolocation get separate folders.
        settings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Below KitKat, images load only after onPageFinished turns this flag back on; on KitKat
        // and up they load right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // under the platform's rules.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Network images stay blocked until ErrorLoggingWebViewClient clears this flag in
        // onPageFinished, so text shows first.
        settings.setBlockNetworkImage(true);

    }

    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

}
