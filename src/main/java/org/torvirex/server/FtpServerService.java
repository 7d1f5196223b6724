/*
 * Service that runs an Apache FtpServer on port 2121 on all interfaces, with one anonymous user
 * that has write permission and external storage as its home. The running server is kept in a
 * static field so screens can check isRunning without binding. The server starts in onCreate and
 * stops in onDestroy, and each step sends ACTION_STATE to this package so listeners re-read
 * isRunning. A failed start stops the service, whose onDestroy then broadcasts the stopped state.
 */
package org.torvirex.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * 远程管理服务：以外部存储为根目录的 FTP 服务器，匿名登录可读写。
 * 启动和停止后发出 ACTION_STATE 广播。
 */
public class FtpServerService extends Service {
    private static final String TAG = FtpServerService.class.getSimpleName();
    public static final int PORT = 2121;
    public static final String ACTION_STATE = "org.torvirex.server.FTP_STATE";
    /**
     * Set only after start succeeds and cleared in onDestroy; isRunning reads it.
     */
    private static FtpServer server;

    public static boolean isRunning() {
        return server != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FtpServerFactory serverFactory = new FtpServerFactory();
        // 不设地址即监听所有网卡
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            serverFactory.getUserManager().save(user);
            FtpServer ftpServer = serverFactory.createServer();
            ftpServer.start();
            // Assigned after start so that isRunning never reports a server that failed to start.
            server = ftpServer;
            Log.i(TAG, "onCreate: FTP 服务已启动，端口 " + PORT);
            // setPackage limits delivery to receivers inside this app.
            sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()));
        } catch (FtpException | RuntimeException e) {
            Log.e(TAG, "onCreate: FTP 服务启动失败", e);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService and stopService.
        return null;
    }
}
