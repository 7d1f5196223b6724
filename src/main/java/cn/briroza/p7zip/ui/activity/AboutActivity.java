/*
 * Builds the about screen: a toolbar title, a version line filled from R.string.version_format
 * with fixed arguments, and HTML text from R.string.about_text shown in a JTWevView.
 */
package cn.briroza.p7zip.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.base.BaseFileActivity;
import cn.briroza.p7zip.ui.web.JTWevView;

import java.util.Locale;

/**
 * 关于：应用名称、版本和说明
 */
public class AboutActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(getString(R.string.about_title));
        ((TextView) findViewById(R.id.about_version)).setText(
                String.format(Locale.CHINA, getString(R.string.version_format), "2.5.0", 154));
        JTWevView webView = findViewById(R.id.about_web);
        // With null base and history URLs, the string is rendered as HTML and decoded as UTF-8.
        webView.loadDataWithBaseURL(null, getString(R.string.about_text), "text/html", "utf-8", null);
    }
}
