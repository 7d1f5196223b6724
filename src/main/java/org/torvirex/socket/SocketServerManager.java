/*
 * Runs a local file-transfer feature over sockets, in both directions. start launches and binds
 * SocketServerService, handing it a Messenger built from the caller's Handler. That same Messenger
 * carries running-state updates (what = 3). sendFile passes outgoing files to the bound service
 * through a shared thread pool. downloadFile connects to a remote host as a client and writes the
 * received file under the external-storage "Remote" folder, posting JSON progress strings (what =
 * 0) to the Handler it was given. Sending has no effect until onServiceConnected has stored the
 * service after start.
 */
package org.torvirex.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonObject;

import com.jiangtao.base.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.torvirex.NetworkUtils;

/**
 * Process-wide singleton; only the Context from the first getInstance call is kept, and later
 * calls ignore theirs.
 */
public class SocketServerManager {
	private static SocketServerManager instance;
	private boolean running = false;
	private byte[] data;
	private DataSendTask sendTask = new DataSendTask();
	private SocketServerService service = null;
	private Messenger messenger;
	private Context context = null;
	/**
	 * One static pool of 120 threads, shared by every send and receive task of the instance.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(120);
	private static Object lock = new Object();
	private String clientIp;

	/**
	 * Replaced by each downloadFile call; running receive tasks read this field whenever they
	 * post, so a newer call redirects their progress messages too.
	 */
	private Handler handler;



	private SocketServerManager(Context context) {
		super();
		this.context = context;
	}



	/**
	 * Double-checked locking: the outer null test skips the lock once created, the inner one stops
	 * two racing first callers from both constructing.
	 */
	public static SocketServerManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SocketServerManager(context);
				}
			}
		}
		return instance;
	}


	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			// The cast requires the service's binder to be its own LocalBinder.
			SocketServerService.LocalBinder binder = (SocketServerService.LocalBinder) iBinder;
			service = binder.getService();
			// Reports running (normally true) to the Handler once the service is actually bound.
			notifyStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};


	/**
	 * Posts what = 3 with the boolean running as obj; before start has set a Messenger it only
	 * logs.
	 */
	private void notifyStatus() {
		try {
			Message msg = new Message();
			msg.what = 3; // 通讯码
			msg.obj = running;
			if (messenger != null) {
				messenger.send(msg);
			} else {
				Log.i("TAG","messenger == null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A repeated call while running is ignored, including its new Handler. running turns true at
	 * once, before the service has bound.
	 */
	public synchronized void start(Handler handler) {
		if (!running) {
			running = true;

			Intent intent = new Intent();
			// The same Messenger goes to the service through the intent and is kept here for
			// notifyStatus.
			messenger = new Messenger(handler);
			intent.putExtra("messenger", messenger);
			intent.setClass(context, SocketServerService.class);
			// startService keeps the service alive on its own terms, while bindService delivers
			// the binder to serviceConnection.
			context.startService(intent);
			context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);

		}
	}

	public void sendFile(File file, String ip) {
		// The target ip is stored in clientIp. DataSendTask sends to that client when it is set
		// and broadcasts otherwise.
		this.clientIp = ip;
		executor.execute(new FileSendTask(file, ip));
	}

	public void downloadFile(String ip,int port,Handler handler){
		this.handler = handler;
		executor.execute(new FileReceiveTask(ip,port));
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Unbinds, stops the service, tells the bound instance to stop its socket server, then reports
	 * running = false.
	 */
	public synchronized void stop() {
		if (running) {
			running = false;
			Intent intent = new Intent();
			intent.setClass(context, SocketServerService.class);
			context.unbindService(serviceConnection);
			context.stopService(intent);
			if (service != null) {
				service.stopSocketServer();
			}
			service = null;
			// 通知状态
			notifyStatus();
		}
	}

	public InetAddress getWifiAddress(){
		WifiManager wifiManager = (WifiManager)
				context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (isWifiConnected()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			// A zero address means Wi-Fi has no IP assigned, so null is returned as when it is
			// disconnected.
			if (ipAddress == 0){
				return null;
			}
			return NetworkUtils.intToAddress(ipAddress);
		} else {
			return null;
		}
	}

	/**
	 * True only when the Wi-Fi radio is enabled and the Wi-Fi network reports connected.
	 */
	public boolean isWifiConnected() {
		WifiManager wifiManager =
				(WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		boolean connected = false;
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			ConnectivityManager connectionManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectionManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connected = info.isConnected();
		}
		return connected;
	}
	private class DataSendTask implements Runnable{

		@Override
		public void run() {
			if (service == null){
				return;
			}
			if (clientIp != null) {
				service.sendBytesToClient(data,clientIp);
			} else {
				service.broadcastBytes(data);
			}
		}
	}

	private class FileSendTask implements Runnable{
		private File file;
		private String ip;

		public FileSendTask(File file, String ip) {
			this.file = file;
			this.ip = ip;
		}

		@Override
		public void run() {
			// With no bound service the file is dropped without any report; a null ip is only
			// logged.
			if (service == null){
				return;
			}
			if (ip != null) {
				LogUtils.info(ip);
				service.sendFileToClient(file,ip);
			} else {
				LogUtils.info("ip == null");
			}
		}
	}

	private class FileReceiveTask implements Runnable{
		String host;
		int port;

		public FileReceiveTask(String host, int port) {
			this.host = host;
			this.port = port;
		}

		@Override
		public void run() {
			// Declared outside the try so the catch can report what was reached and finally can
			// close whatever was opened.
			FileOutputStream fos = null;
			InputStream inputStream = null;
			Socket socket = null;
			File downloadFile = null;
			final JsonObject json = new JsonObject();
			try {
				//连接服务器，并设置服务器ip地址和端口号
				socket = new Socket(host, port);
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("BRAND",Build.BRAND);
				jsonObject.addProperty("MODEL", Build.MODEL);
				jsonObject.addProperty("DEVICE", Build.DEVICE);
				jsonObject.addProperty("RELEASE", Build.VERSION.RELEASE);
				jsonObject.addProperty("address",socket.getLocalAddress().getHostAddress());
				jsonObject.addProperty("progress",0);
				jsonObject.addProperty("status",0);

				//获取socket输出流
				OutputStream os = socket.getOutputStream();
				PrintWriter printWriter = new PrintWriter(os);
				//将输出流包装为打印流
				printWriter.write(jsonObject.toString());
				printWriter.flush();
				// Half-closes the socket so the peer sees the end of the JSON request while the
				// input side stays open for the reply.
				socket.shutdownOutput();

				inputStream = socket.getInputStream();
				// The reply starts with a fixed header: the file name padded into 1024 bytes, then
				// its length as text padded into 8 bytes. Both are read in full, however the reply
				// is split, and trimmed before use.
				byte[] nameBytes = new byte[1024];
				byte[] lenBytes = new byte[8];
				new DataInputStream(inputStream).readFully(nameBytes);
				new DataInputStream(inputStream).readFully(lenBytes);
				String fileName = new String(nameBytes).trim();
				String lenStr = new String(lenBytes).trim();

				File remoteDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Remote");
				File targetFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Remote" + File.separator + fileName);
				// Canonical paths resolve ".." and links. For a name such as "../x", the target
				// resolves outside Remote and is rejected. An empty name resolves to Remote
				// itself, which lacks the trailing separator, so it is rejected as well. Either
				// case goes to the failure report.
				if (!targetFile.getCanonicalPath().startsWith(remoteDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				downloadFile = targetFile;
				if (!downloadFile.getParentFile().exists()) {
					downloadFile.getParentFile().mkdirs();
				}
				if (!downloadFile.exists()) {
					downloadFile.createNewFile();
				}
				// The file is created beforehand if missing; an existing file is overwritten from
				// the start.
				fos = new FileOutputStream(downloadFile);

				json.addProperty("address",socket.getInetAddress().getHostAddress());
				json.addProperty("filePath",downloadFile.getAbsolutePath());
				json.addProperty("progress",0);
				json.addProperty("status",0);
				Message msg = new Message();
				msg.what = 0; // 通讯码
				msg.obj = json.toString();
				// An initial 0% report is sent before any data arrives.
				handler.sendMessage(msg);

				//接收文件并保存在本地
				long filesize = Integer.valueOf(lenStr);
				byte[] buffer = new byte[8 * 1024];

				int len;
				int progress = 0;
				long total = 0;
				long oldProgress = 0;
				// Reads until the peer closes, without comparing total to filesize. Example:
				// filesize 20000 and a first 8192-byte chunk give 8192 * 100 / 20000 = 40.96,
				// truncated to 40.
				while ((len = inputStream.read(buffer)) != -1) {
					total += len;
					progress = (int) (total * 100.0f / filesize);
					// Posts only when the whole percentage changes, so a chunk that stays at 0%
					// sends nothing.
					if (oldProgress != progress){
						json.addProperty("address",socket.getInetAddress().getHostAddress());
						json.addProperty("filePath",downloadFile.getAbsolutePath());
						json.addProperty("progress",progress);
						json.addProperty("status",0);
						msg = new Message();
						msg.what = 0; // 通讯码
						msg.obj = json.toString();
						handler.sendMessage(msg);
						oldProgress = progress;
					}
					fos.write(buffer, 0, len);
					fos.flush();
				}
				json.addProperty("address",socket.getInetAddress().getHostAddress());
				json.addProperty("filePath",downloadFile.getAbsolutePath());
				// 100% is reported once the stream ends, whatever byte count arrived.
				json.addProperty("progress",100);
				json.addProperty("status",0);
				msg = new Message();
				msg.what = 0; // 通讯码
				msg.obj = json.toString();
				handler.sendMessage(msg);
			} catch (IOException | NumberFormatException e) {
				// 连接或文件尚未建立时、长度不是数字时也要上报失败
				json.addProperty("address",socket != null ? socket.getInetAddress().getHostAddress() : host);
				json.addProperty("filePath",downloadFile != null ? downloadFile.getAbsolutePath() : "");
				// Failure is signalled by progress -1 with status 1.
				json.addProperty("progress",-1);
				json.addProperty("status",1);
				Message msg = new Message();
				msg.what = 0; // 通讯码
				msg.obj = json.toString();
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}



	}




}
