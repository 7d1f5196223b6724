/*
 * Lets the user pick a file and serve it to nearby devices over Wi-Fi through the shared
 * SocketServerManager instance. onCreate binds the views, draws the first state with updateUi,
 * registers a network receiver and opens the file picker, and the chosen file is kept in
 * selectedFile. The start/stop button starts the server with the handler, which turns its messages
 * into toasts, new rows in clientBeans and progress updates that ClientAdapter draws. Tapping a
 * client row sends selectedFile to that client's address. Wi-Fi broadcasts and handler code 3
 * re-run updateUi, which stops the server when Wi-Fi or its address is gone.
 */
package org.torvirex.activity.sharefile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jiangtao.base.BaseActivity;
import com.jiangtao.base.LogUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Locale;

import org.torvirex.ActivityInitializer;
import org.torvirex.R;
import org.torvirex.bean.ClientBean;
import org.torvirex.socket.SocketServerManager;
import org.torvirex.socket.SocketServerService;
import org.torvirex.utils.QRCodeUtil;
import org.torvirex.utils.UriUtils;

public class SendActivity extends BaseActivity {
    private TextView instructionText;
    private TextView instructionPreText;
    private View startStopButton;
    private ImageView shareImage;
    private TextView fileNameText;
    private RecyclerView recyclerView;
    /**
     * Set only in onActivityResult, and only when the chosen path exists. The row click listener
     * reads it at tap time, and while it is null, cancelling the picker closes the activity.
     */
    private File selectedFile;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String msgText = (String) msg.obj;
                    Toast.makeText(SendActivity.this, "客户端已连接:" + msgText, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String clientBeanStr = (String) msg.obj;
                    LogUtils.info("clientBean:" + clientBeanStr);
                    final ClientBean clientBean = new Gson().fromJson(clientBeanStr, ClientBean.class);
                    // indexOf compares with ClientBean.equals, so a client announced twice is
                    // listed once. A new client is appended, its row is inserted and scrolled into
                    // view.
                    if (clientBeans.indexOf(clientBean) == -1) {
                        clientBeans.add(clientBean);
                        clientAdapter.notifyItemInserted(clientBeans.size() - 1);
                        recyclerView.scrollToPosition(clientBeans.size() - 1);
                    }
                    break;
                case 2:
                    clientBeanStr = (String) msg.obj;
                    LogUtils.info("clientBean:" + clientBeanStr);
                    ClientBean progressBean = new Gson().fromJson(clientBeanStr, ClientBean.class);
                    // Only the progress value is copied into the existing list entry, so the other
                    // fields keep what the first announcement set. A message for an unknown
                    // client, or one whose status is not 0, is only logged.
                    int index = clientBeans.indexOf(progressBean);
                    if (index >= 0 && progressBean.getStatus() == 0) {
                        clientBeans.get(index).setProgress(progressBean.getProgress());
                        clientAdapter.notifyItemChanged(index);
                    } else {
                        LogUtils.info("s:" + clientBeanStr);
                    }
                    break;
                case 3:
                    // obj must hold a Boolean here, because the cast unboxes it.
                    boolean isRunning = (boolean) msg.obj;
                    Toast.makeText(SendActivity.this, isRunning ? "服务开启" : "服务关闭", Toast.LENGTH_SHORT)
                            .show();
                    updateUi();
                    break;
            }
        }
    };


    /**
     * Backing list for ClientAdapter. Only the handler adds to it, and no code here removes
     * entries, so rows stay for the life of the activity.
     */
    private ArrayList<ClientBean> clientBeans = new ArrayList<>();
    /**
     * Each tap toggles the server from its current state as reported by SocketServerManager, not
     * from a local flag. This listener does not touch the UI itself: updateUi runs when the
     * handler gets code 3 or a network broadcast arrives.
     */
    View.OnClickListener startStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean running = SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                    .isRunning();
            if (running) {
                SocketServerManager.getInstance(SendActivity.this.getApplicationContext()).stop();
            } else {
                SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                        .start(handler);
            }
        }
    };
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InetAddress inetAddress = SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                    .getWifiAddress();
            if (inetAddress != null) {
                String url = ":" + SocketServerService.port;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享地址");
                sendIntent.putExtra(Intent.EXTRA_TEXT, inetAddress.getHostAddress() + url);
                Intent shareIntent = Intent.createChooser(sendIntent, "分享地址");
                startActivity(shareIntent);
            }
        }
    };
    private ClientAdapter clientAdapter;
    /**
     * Any Wi-Fi or connectivity broadcast triggers a full UI rebuild. updateUi also stops the
     * server when Wi-Fi is gone.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TAG", "Wifi status broadcast received");
            updateUi();
        }
    };

    /**
     * The id must exist in the current layout. Otherwise findViewById returns null and setText
     * throws a NullPointerException.
     */
    private void setTextById(int id, String text) {
        TextView tv = findViewById(id);
        tv.setText(text);
    }

    private void openFileChooser() {
        try {
            // Request code 1 must match the check in onActivityResult. If no app can handle the
            // intent, startActivityForResult throws, and the catch shows a hint instead.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.OPEN_EXTERNAL_DIRECTORY_TIPS), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers the wifiReceiver, used to refresh the UI when the network state changes
     */
    private void registerWifiReceiver() {
        // Several Wi-Fi and connectivity actions are listed because each can signal a change in
        // the connection, and all of them go to the same receiver. The registration is undone in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Recomputes the whole screen from system and server state, so it can be called repeatedly and
     * from any of its callers. The label shows getSSID, but whether Wi-Fi counts as connected is
     * decided by SocketServerManager.isWifiConnected.
     */
    public void updateUi() {
        Log.i("TAG", "Updating UI");
        // Wifi
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String wifiName = wifiInfo != null ? wifiInfo.getSSID() : null;
        final boolean wifiConnected = SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                .isWifiConnected();
        setTextById(R.id.wifi_state,
                wifiConnected ? wifiName : getString(R.string.no_wifi_hint));
        ImageView wifiStateImage = findViewById(R.id.wifi_state_image);
        wifiStateImage.setImageResource(wifiConnected ? R.drawable.ic_wifi_state4 : R.drawable.ic_wifi_state0);

        boolean running = SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                .isRunning();

        if (running) {
            Log.d("TAG", "updateUi: server is running");
            InetAddress inetAddress = SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                    .getWifiAddress();
            if (inetAddress != null) {
                String url = ":" + SocketServerService.port;
                // While the server runs, the Wi-Fi icon is replaced by a 480x480 QR code of
                // host:port, the same text the share button sends.
                Bitmap qrcode = QRCodeUtil.createQRCodeBitmap(inetAddress.getHostAddress() + url, 480, 480);
                wifiStateImage.setImageBitmap(qrcode);
            } else {
                // Without a Wi-Fi address there is nothing to advertise, so the server is stopped
                // here.
                SocketServerManager.getInstance(SendActivity.this.getApplicationContext()).stop();
            }
        }

        // Start stop button
        startStopButton.setEnabled(wifiConnected);

        // Start stop text
        TextView startStopButtonText = findViewById(R.id.start_stop_button_text);
        if (wifiConnected) {
            // Our start/stop button
            startStopButtonText.setText(running ? R.string.stop_server : R.string.start_server);
            // The icon and the colour change together with the label. A running server shows the
            // stop label, error icon and disconnect colour. A stopped server shows the start
            // label, start icon and connect colour.
            startStopButtonText.setCompoundDrawablesWithIntrinsicBounds(running ? R.drawable.ic_error
                    : R.drawable.ic_start, 0, 0, 0);
            startStopButtonText.setTextColor(getResources().getColor(running ? R.color.remote_disconnect_text : R.color.remote_connect_text));
            if (running) {
                shareImage.setVisibility(View.VISIBLE);
            } else {
                shareImage.setVisibility(View.GONE);
            }
        } else {
            if (SocketServerManager.getInstance(SendActivity.this.getApplicationContext()).isRunning()) {
                SocketServerManager.getInstance(SendActivity.this.getApplicationContext()).stop();
            }
            startStopButtonText.setText(R.string.no_wifi);
            // Clear any drawables
            startStopButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            startStopButtonText.setTextColor(Color.GRAY);
            shareImage.setVisibility(View.GONE);
        }
        // Instructions
        instructionText.setVisibility(running ? View.VISIBLE : View.GONE);
        instructionPreText.setVisibility(!running ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled. If the pick fails, is cancelled, or returns a URI
        // that UriUtils cannot map to a path, the activity closes only when no file was chosen
        // before, so an earlier selection survives a cancelled re-pick. A path whose file does not
        // exist is ignored without a message.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = UriUtils.getPath(this, uri);
                    if (path != null) {
                        selectedFile = new File(path);
                        if (selectedFile.exists()) {
                            fileNameText.setText(selectedFile.getName());
                            Toast.makeText(this, "已选文件：\n" + selectedFile.getName(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (selectedFile == null) {
                            finish();
                        }
                    }
                } else {
                    if (selectedFile == null) {
                        finish();
                    }
                }
            } else {
                if (selectedFile == null) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityInitializer.init(this);
        instructionText = findViewById(R.id.instruction);
        instructionPreText = findViewById(R.id.instruction_pre);
        startStopButton = findViewById(R.id.start_stop_button);
        shareImage = findViewById(R.id.share);
        startStopButton.setOnClickListener(startStopClickListener);
        shareImage.setOnClickListener(this.shareClickListener);
        // This must follow the view lookups above, because updateUi uses startStopButton,
        // shareImage and the instruction views.
        updateUi();
        // These views are bound after updateUi, which does not use them. The adapter is in place
        // before the button can start the server, so the handler's code 1 and 2 cases have an
        // adapter to notify.
        fileNameText = findViewById(R.id.file_name);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        clientAdapter = new ClientAdapter();
        recyclerView.setAdapter(clientAdapter);
        // Tapping the Wi-Fi icon, or the QR code once it replaces it, opens the system Wi-Fi
        // settings.
        findViewById(R.id.wifi_state_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        });
        // The picker opens straight away. A cancelled first pick therefore ends the activity,
        // because onActivityResult finishes while selectedFile is still null.
        registerWifiReceiver();
        openFileChooser();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // The choose-file item is made visible so another file can be picked later;
        // onOptionsItemSelected handles it by reopening the picker.
        MenuItem chooseFileItem = menu.findItem(R.id.action_choose_file);
        chooseFileItem.setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the server and dropping the receiver here means no broadcast calls updateUi
        // after the activity is destroyed.
        SocketServerManager.getInstance(getApplicationContext()).stop();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        int id = menuItem.getItemId();
        if (id == R.id.action_choose_file) {
            openFileChooser();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        // Both handled cases still fall through to super, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows one row per entry of clientBeans, with the device description and transfer progress,
     * and turns a row tap into a send.
     */
    class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ClientViewHolder> {
        @NonNull
        @Override
        public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.send_list_iten, parent, false);
            return new ClientViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {
            // The holder's adapter position is used as the index into clientBeans.
            int adapterPosition = holder.getAdapterPosition();
            final ClientBean bean = clientBeans.get(adapterPosition);
            // For brand Acme, model X1, device x1 and release 9, the row reads "Acme-X1-x1-9".
            holder.phoneText.setText(String.format("%s-%s-%s-%s", bean.getBRAND(), bean.getMODEL(), bean.getDEVICE(), bean.getRELEASE()));
            // Status 0 is a normal transfer: progress 42 shows "42%", sets the bar to 42 and
            // clears its background. Any other status shows the stored percentage, leaves the
            // bar's fill as it was and paints its background red.
            if (bean.getStatus() == 0) {
                holder.progressText.setText(String.format(Locale.CHINA, "%d%%", bean.getProgress()));
                holder.progressBar.setProgress(bean.getProgress());
                holder.progressBar.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.progressText.setText(String.format(Locale.CHINA, "%d%%", bean.getProgress()));
                holder.progressBar.setBackgroundColor(Color.RED);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedFile is read when the row is tapped, not when it is bound, so the
                    // most recently picked file is sent. The target address comes from this row's
                    // bean.
                    SocketServerManager.getInstance(SendActivity.this.getApplicationContext())
                            .sendFile(selectedFile, bean.getAddress());
                }
            });
        }

        @Override
        public int getItemCount() {
            return clientBeans.size();
        }

        class ClientViewHolder extends RecyclerView.ViewHolder {
            private final TextView phoneText;
            private final TextView progressText;
            private final ProgressBar progressBar;

            /**
             * Each row's views are looked up once here and reused on every bind.
             */
            public ClientViewHolder(@NonNull View view) {
                super(view);
                phoneText = view.findViewById(R.id.phone);
                progressText = view.findViewById(R.id.progress);
                progressBar = view.findViewById(R.id.progress_bar);
            }
        }
    }
}
