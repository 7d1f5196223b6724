/*
 * Screen that starts and stops the FTP service and shows the Wi-Fi state and the address to
 * connect to. One receiver, registered in onCreate and unregistered in onDestroy, listens for the
 * service's state broadcast and for Wi-Fi and connectivity changes, and every event redraws the
 * screen through updateUi. The button toggles the service by its static running flag, and updateUi
 * stops the service when Wi-Fi has no address. Leaving the screen stops the service.
 */
package org.torvirex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangtao.base.BaseActivity;

import java.net.InetAddress;

import org.torvirex.ActivityInitializer;
import org.torvirex.R;
import org.torvirex.server.FtpServerService;
import org.torvirex.socket.SocketServerManager;

/**
 * 远程管理：在 Wi-Fi 下开启 FTP 服务，电脑通过 ftp://地址:端口 管理手机文件。
 * 失去 Wi-Fi 或退出界面时停止服务。
 */
public class ServerControlActivity extends BaseActivity {
    /**
     * Shown only while the service runs and a Wi-Fi address is known.
     */
    private TextView addressText;
    /**
     * Wi-Fi 变化与服务启停都刷新界面，服务启停另有提示
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FtpServerService.ACTION_STATE.equals(intent.getAction())) {
                // The service sends its broadcast after setting or clearing its static server, so
                // isRunning already reflects the new state. A failed start also ends in the
                // onDestroy broadcast and shows as stopped.
                Toast.makeText(ServerControlActivity.this, FtpServerService.isRunning() ? "服务开启" : "服务关闭",
                        Toast.LENGTH_SHORT).show();
            }
            updateUi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_control);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityInitializer.init(this);
        addressText = findViewById(R.id.ftp_address);
        // Toggles by the service's static flag; the screen is redrawn when the service's state
        // broadcast arrives, not here.
        findViewById(R.id.start_stop_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, FtpServerService.class);
            if (FtpServerService.isRunning()) {
                stopService(intent);
            } else {
                startService(intent);
            }
        });
        // Adding the Wi-Fi and connectivity actions makes the button and address follow network
        // changes for as long as the screen exists.
        IntentFilter intentFilter = new IntentFilter(FtpServerService.ACTION_STATE);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
        // Draws once right away instead of waiting for the first broadcast.
        updateUi();
    }

    /**
     * 按 Wi-Fi 和服务状态刷新界面；服务运行中却没有 Wi-Fi 地址时停止服务
     */
    private void updateUi() {
        // Connection status and address come from SocketServerManager, while the SSID is read from
        // WifiManager separately.
        SocketServerManager manager = SocketServerManager.getInstance(getApplicationContext());
        boolean wifiConnected = manager.isWifiConnected();
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        ((TextView) findViewById(R.id.wifi_state)).setText(wifiConnected && wifiInfo != null ? wifiInfo.getSSID()
                : getString(R.string.no_wifi_hint));
        ((ImageView) findViewById(R.id.wifi_state_image))
                .setImageResource(wifiConnected ? R.drawable.ic_wifi_state4 : R.drawable.ic_wifi_state0);
        boolean running = FtpServerService.isRunning();
        InetAddress inetAddress = manager.getWifiAddress();
        // Stopping here makes the service send its state broadcast, which calls updateUi again
        // with the flag cleared; this pass still treats the service as running but hides the
        // address.
        if (running && inetAddress == null) {
            stopService(new Intent(this, FtpServerService.class));
        }
        // Without Wi-Fi the button is disabled and shows the no-Wi-Fi text with no icon.
        findViewById(R.id.start_stop_button).setEnabled(wifiConnected);
        TextView startStopButtonText = findViewById(R.id.start_stop_button_text);
        if (wifiConnected) {
            startStopButtonText.setText(running ? R.string.stop_server : R.string.start_server);
            startStopButtonText.setCompoundDrawablesWithIntrinsicBounds(running ? R.drawable.ic_error
                    : R.drawable.ic_start, 0, 0, 0);
            startStopButtonText.setTextColor(getResources().getColor(running ? R.color.remote_disconnect_text
                    : R.color.remote_connect_text));
        } else {
            startStopButtonText.setText(R.string.no_wifi);
            startStopButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            startStopButtonText.setTextColor(Color.GRAY);
        }
        if (running && inetAddress != null) {
            addressText.setText("ftp://" + inetAddress.getHostAddress() + ":" + FtpServerService.PORT);
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item, home included, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the FTP service; stopService has no effect when the service is
        // not running.
        stopService(new Intent(this, FtpServerService.class));
        unregisterReceiver(receiver);
    }
}
