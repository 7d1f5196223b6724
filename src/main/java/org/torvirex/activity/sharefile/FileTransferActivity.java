/*
 * Screen with a send button that opens SendActivity and a receive button that parses an "IP:port"
 * address and asks SocketServerManager to download from it. Progress comes back as messages to a
 * Handler, each carrying a ServerBean as JSON, and those messages drive the progress bar and text.
 * The activity only parses input and shows results; the transfer is handed to the manager together
 * with the handler.
 */
package org.torvirex.activity.sharefile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jiangtao.base.BaseActivity;

import java.util.Locale;

import org.torvirex.ActivityInitializer;
import org.torvirex.R;
import org.torvirex.bean.ServerBean;
import org.torvirex.socket.SocketServerManager;

/**
 * 文件传输：发送打开 SendActivity；接收按发送方分享的 "IP:端口" 下载文件到外部存储的 Remote 目录。
 */
public class FileTransferActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * 接收进度：what 0 为 ServerBean 的 JSON，status 1 为失败，progress 100 为完成
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 0) {
                ServerBean bean = new Gson().fromJson((String) msg.obj, ServerBean.class);
                // A failed status leaves the bar where it was and shows the bean's address field
                // after the failure text.
                if (bean.getStatus() == 1) {
                    progressText.setText("接收失败：" + bean.getAddress());
                } else {
                    progressBar.setProgress(bean.getProgress());
                    // For example, progress 42 shows "42%", and progress 100 shows the saved file
                    // path instead.
                    progressText.setText(bean.getProgress() == 100 ? "文件已保存到：" + bean.getFilePath()
                            : String.format(Locale.CHINA, "%d%%", bean.getProgress()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityInitializer.init(this);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress);
        final EditText addressEdit = findViewById(R.id.address);
        findViewById(R.id.send).setOnClickListener(v -> startActivity(new Intent(this, SendActivity.class)));
        findViewById(R.id.receive).setOnClickListener(v -> {
            // 地址形如 192.168.1.5:10001
            String text = addressEdit.getText().toString().trim();
            // lastIndexOf allows colons earlier in the host part, and i > 0 requires a non-empty
            // host.
            int i = text.lastIndexOf(':');
            int port = i > 0 && text.substring(i + 1).matches("\\d{1,5}") ? Integer.parseInt(text.substring(i + 1)) : 0;
            if (port < 1 || port > 65535) {
                Toast.makeText(this, R.string.address_format_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Progress is reset before each new download.
            progressBar.setProgress(0);
            progressText.setText(R.string.connecting);
            // The host is everything before the last colon and is not checked any further here.
            SocketServerManager.getInstance(getApplicationContext()).downloadFile(text.substring(0, i), port, handler);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
