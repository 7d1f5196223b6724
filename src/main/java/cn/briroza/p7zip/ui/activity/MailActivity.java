/*
 * Feedback screen that checks the typed text and hands it to an email app through an ACTION_SENDTO
 * intent. The subject is built from the app name and the formatted version line.
 */
package cn.briroza.p7zip.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.base.BaseFileActivity;

import java.util.Locale;

/**
 * 意见反馈：把填写的内容交给邮件应用发送
 */
public class MailActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        setupToolbar(getString(R.string.mail_title));
        EditText content = findViewById(R.id.mail_content);
        findViewById(R.id.mail_send).setOnClickListener(v -> {
            String text = content.getText().toString().trim();
            // Input made only of spaces is empty after trimming, so a blank message shows a toast
            // and no intent is sent.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, getString(R.string.mail_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // A mailto URI with no address targets apps that handle mailto and leaves the
            // recipient empty.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " "
                    + String.format(Locale.CHINA, getString(R.string.version_format), "2.5.0", 154));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        });
    }
}
