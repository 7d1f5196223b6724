/*
 * Runs a TCP server inside an Android service. onCreate picks a random port, creates a 120-thread
 * pool and starts an accept loop. Each accepted client is registered on the handler thread, keyed
 * by its host address, and gets its own receive task. Incoming text, new clients, and send
 * progress or failure are reported as Message objects (what 0, 1 and 2) through a Messenger taken
 * from the start intent, while callers bound through LocalBinder push bytes or files to one
 * address or bytes to every client. socketMap, running and the pool are shared across these
 * threads.
 */
package org.torvirex.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonObject;
import com.jiangtao.base.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SocketServerService extends Service {

    private static final String TAG = SocketServerService.class.getSimpleName();
    /**
     * Static, so readers see the value chosen in onCreate; the 10001 initializer is replaced as
     * soon as onCreate runs.
     */
    public static int port = 10001;
    /**
     * Guards startSocketServer against a second start and keeps AcceptRunnable looping;
     * stopSocketServer clears it before closing the server socket, so the loop ends after the
     * resulting accept failure.
     */
    public boolean running = false;
    public LocalBinder binder = new LocalBinder();
    private ExecutorService executor;
    private Messenger messenger = null;
    private ServerSocket serverSocket = null;
    /**
     * Holds one socket per remote host address; it is created afresh by each startSocketServer, so
     * it is null until the server has been started.
     */
    private ConcurrentHashMap<String, Socket> socketMap = null;
    /**
     * Created together with the service object, so posted work runs on the looper of the main
     * thread, where Android constructs services.
     */
    private Handler handler = new Handler();
    /**
     * Set by broadcastBytes to the last socket it visited; stopSocketServer closes it separately
     * from the map entries.
     */
    private Socket currentSocket;

    /**
     * Forwards text read from a client as a what=1 message; with no messenger registered, the text
     * is only logged.
     */
    private void notifyRequest(String path) {
        LogUtils.info("onGetRequest:" + path);
        if (path == null) return;
        Message respond = new Message();
        respond.what = 1;
        respond.obj = path;

        try {
            if (messenger != null)
                messenger.send(respond);
        } catch (RemoteException e) {
            LogUtils.info("onGetRequest:" + e.toString());

        }
    }

    /**
     * Runs on the handler thread, posted by AcceptRunnable; because addClientSocket always returns
     * 0, every accepted client is registered and reported as a what=0 message carrying the
     * socket's toString.
     */
    private void notifyClientConnected(Socket cSocket) {
        if (addClientSocket(cSocket) == 0) {
            LogUtils.info("onGetClient: " + cSocket.toString());
            Message message = new Message();
            message.what = 0;
            message.obj = cSocket.toString();
            try {
                if (messenger != null) {
                    messenger.send(message);
                }
            } catch (RemoteException e) {
                LogUtils.info("onGetClient:" + e.toString());
            }
        }
    }

    /**
     * A client reconnecting from the same address replaces the earlier entry, so sends by address
     * reach only the newest socket; the replaced socket is not closed here. Each registered socket
     * gets a ReceiveRunnable on the pool.
     */
    private int addClientSocket(Socket cSocket) {
        String address = cSocket.getInetAddress().getHostAddress();
        if (socketMap.containsKey(address)) {
            socketMap.remove(address);
        }
        socketMap.put(address, cSocket);
        LogUtils.info("addClientSocket:" + cSocket.toString());

        executor.execute(new ReceiveRunnable(cSocket));
        return 0;
    }

    /**
     * Needs executor to exist, which onCreate sets up before calling this. If binding the port
     * fails, running stays false, so the submitted accept task returns at once without looping.
     */
    public void startSocketServer() {
        Log.i(TAG, "startSocketServer: isSocketServerStarted:" + running);
        if (!running) {
            try {
                socketMap = new ConcurrentHashMap<String, Socket>();
                serverSocket = new ServerSocket(port);
                running = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            executor.execute(new AcceptRunnable());
        }
    }

    /**
     * Keys are host addresses and each socket is stored under its own address, so at most one
     * socket matches; the transfer runs on the pool, and that connection ends when the transfer
     * finishes.
     */
    public void sendFileToClient(final File file, String toAddress) {
        for (String key : socketMap.keySet()) {
            Socket cSocket = socketMap.get(key);
            if (cSocket != null && cSocket.getInetAddress() != null) {
                if (toAddress.equals(cSocket.getInetAddress().getHostAddress())) {
                    executor.execute(new SendFileRunnable(cSocket, file, toAddress));
                }
            }
        }
    }

    /**
     * Blocks the caller for up to two 60-second waits: first for tasks to finish, then again after
     * interrupting them.
     */
    void shutdownAndAwaitPool(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes on the calling thread, one client after another, locking each socket so two
     * broadcasts do not interleave on it; SendBytesRunnable and SendFileRunnable do not take this
     * lock. A failed write sends a what=2 message with progress -1 and status 1, and the loop goes
     * on to the next client.
     */
    public void broadcastBytes(final byte[] buff) {
        LogUtils.info("socketMap:" + socketMap.size());

        for (String key : socketMap.keySet()) {
            // Uses the shared field rather than a local, leaving it on the last socket visited.
            currentSocket = socketMap.get(key);
            if (currentSocket == null) {
                continue;
            }
            synchronized (currentSocket) {

                if (currentSocket != null && currentSocket.getInetAddress() != null) {
                    try {
                        OutputStream out = currentSocket.getOutputStream();
                        out.write(buff);
                        out.flush();
                    } catch (IOException e) {
                        LogUtils.info(e.toString());
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("BRAND", "");
                        jsonObject.addProperty("MODEL", "");
                        jsonObject.addProperty("DEVICE", "");
                        jsonObject.addProperty("RELEASE", "");
                        jsonObject.addProperty("address", currentSocket.getInetAddress().getHostAddress());
                        jsonObject.addProperty("progress", -1);
                        jsonObject.addProperty("status", 1);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = jsonObject.toString();
                        try {
                            if (messenger != null)
                                messenger.send(message);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by address the same way as sendFileToClient, but the connection stays open after the
     * write.
     */
    public void sendBytesToClient(final byte[] buff, String toAddress) {
        for (String key : socketMap.keySet()) {
            Socket socket = socketMap.get(key);
            if (socket != null && socket.getInetAddress() != null) {
                if (toAddress.equals(socket.getInetAddress().getHostAddress())) {
                    executor.execute(new SendBytesRunnable(socket, buff, toAddress));
                }
            }
        }
    }

    /**
     * Closes every client socket first, so blocked ReceiveRunnable reads end with an exception and
     * the pool can drain. It then clears running before closing the server socket, which makes the
     * blocked accept throw and lets AcceptRunnable leave its loop.
     */
    public void stopSocketServer() {

        if (socketMap != null) {
            for (String key : socketMap.keySet()) {
                try {
                    Socket cSocket = socketMap.get(key);
                    if (cSocket != null) {
                        cSocket.close();
                    }
                } catch (IOException e) {
                    LogUtils.info("stopSocketServer:socket.close()");

                }
            }
            socketMap.clear();
        }

        if (running && serverSocket != null) {
            try {
                running = false;
                if (currentSocket != null) {
                    currentSocket.close();
                    currentSocket = null;

                }
                serverSocket.close();
                serverSocket = null;
                LogUtils.info("stopSocketServer");

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Runs last, so the waits start only after every blocking read and accept has already been
        // broken off.
        shutdownAndAwaitPool(executor);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same LocalBinder for every bind.
        Log.i(TAG, "onBind: SocketServerService 绑定了");
        return binder;
    }

    @Override
    public void onCreate() {
        // nextInt(10000) yields 0 to 9999, so the port falls in 10000 to 19999; for example, a
        // draw of 4321 gives port 14321.
        port = new Random().nextInt(10000) + 10000;
        //Executors 类提供了一系列工厂方法用于创线程池，返回的线程池都实现了ExecutorService 接口。创建固定数目线程的线程池
        executor = Executors.newFixedThreadPool(120);
        // Must follow pool creation because it submits the accept task to the executor.
        startSocketServer();
        super.onCreate();
        Log.i(TAG, "onCreate: SocketServerService 创建了");

    }

    @Override
    public void onDestroy() {
        stopSocketServer();
        super.onDestroy();
        Log.i(TAG, "onDestroy: SocketServerService 销毁了");

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(TAG, "onRebind: SocketServerService 再次绑定了");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first messenger found under the extra key "messenger" in a start intent is
        // kept; if the service is only bound and never started, messenger stays null and every
        // notification is dropped.
        if (messenger == null && intent != null && intent.getExtras() != null) {
            messenger = (Messenger) intent.getExtras().get("messenger");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean allowRebind = super.onUnbind(intent);
        Log.i(TAG, "onUnbind: SocketServerService 取消绑定了");
        return allowRebind;
    }

    /**
     * Lets in-process clients that receive it from onBind reach the service directly and call its
     * start, stop and send methods.
     */
    public class LocalBinder extends Binder {
        public SocketServerService getService(){
            return SocketServerService.this;
        }
    }

    /**
     * Reads until the peer closes its output or the socket is closed; when the loop ends, the
     * socket is not removed from socketMap.
     */
    public class ReceiveRunnable implements Runnable {
        private Socket socket;
        private String text;

        public ReceiveRunnable(Socket socket) {
            this.socket = socket;

        }

        @Override
        public void run() {
            InputStream inputStream;
            try {
                // Each read of up to 1024 bytes is decoded with the default charset and passed on
                // as one what=1 message, so a longer message arrives in several pieces, and a
                // multi-byte character split between reads decodes as separate fragments.
                byte[] bytes = new byte[1024];
                int len;
                LogUtils.info("getInputStream");

                inputStream = socket.getInputStream();
                LogUtils.info("cSocket:" + socket.toString());

                LogUtils.info("inputStream:" + inputStream.toString());

                while ((len = inputStream.read(bytes)) != -1) {
                    text = new String(bytes, 0, len);
                    notifyRequest(text);
                }
                LogUtils.info("ReceiverRunnable");
            } catch (IOException e) {
                LogUtils.info("run: IOException:" + e.toString());

            }
        }
    }

    /**
     * Runs on the pool and blocks in accept; an accept failure is logged, and the loop retries
     * while running is true.
     */
    public class AcceptRunnable implements Runnable {
        @Override
        public void run() {
            while (running) {
                try {
                    final Socket client = serverSocket.accept();
                    LogUtils.info("run: 客户端连接上来了：" + client.toString());

                    // Registration and the what=0 message happen on the handler thread, not on
                    // this accept thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyClientConnected(client);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Streams one file to one address as a 1024-byte name header, an 8-byte size header and the
     * file content, reporting progress to the messenger as what=2 JSON messages.
     */
    private class SendFileRunnable implements Runnable {

        private Socket socket;
        private File file;
        private String address;

        public SendFileRunnable(Socket socket, File file, String address) {
            this.socket = socket;
            this.file = file;
            this.address = address;
        }

        @Override
        public void run() {
            if (socket != null && socket.getInetAddress() != null) {
                String returnAddress = socket.getInetAddress().getHostAddress();
                InputStream in = null;
                OutputStream out = null;
                SequenceInputStream sin = null;
                ByteArrayInputStream nameStream = null;
                ByteArrayInputStream sizeStream = null;
                // The socket is closed and removed afterwards, whether or not the address matched
                try {
                    if (returnAddress != null && returnAddress.equals(address)) {
                        out = socket.getOutputStream();
                        in = new FileInputStream(file);
                        // The file name is encoded with the platform default charset.
                        byte[] name = file.getName().getBytes();
                        // The receiver parses the size as at most 8 decimal digits, so larger sizes are
                        // sent as 99999999; it reads the file to the end of the stream either way.
                        byte[] size = (Math.min(file.length(), 99999999L) + "").getBytes();
                        // Header: 1024-byte file name followed by 8-byte file size
                        byte[] nameHeader = new byte[1024];
                        byte[] sizeHeader = new byte[8];
                        // Only the copied bytes are filled in, so the unused tail of each header
                        // stays zero.
                        System.arraycopy(name, 0, nameHeader, 0, name.length);
                        System.arraycopy(size, 0, sizeHeader, 0, size.length);
                        nameStream = new ByteArrayInputStream(nameHeader);
                        sizeStream = new ByteArrayInputStream(sizeHeader);
                        Vector<InputStream> streams = new Vector<InputStream>();
                        streams.addElement(nameStream);
                        streams.addElement(sizeStream);
                        streams.addElement(in);
                        Enumeration<InputStream> elements = streams.elements();
                        // Chaining the two headers and the file lets one copy loop send all three
                        // in order.
                        sin = new SequenceInputStream(elements);

                        // Status 0 with progress 0 marks the start of the transfer before any byte
                        // is written.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("BRAND", "");
                        jsonObject.addProperty("MODEL", "");
                        jsonObject.addProperty("DEVICE", "");
                        jsonObject.addProperty("RELEASE", "");
                        jsonObject.addProperty("address", socket.getInetAddress().getHostAddress());
                        jsonObject.addProperty("progress", 0);
                        jsonObject.addProperty("status", 0);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = jsonObject.toString();
                        try {
                            if (messenger != null)
                                messenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // Progress counts the header bytes too. SequenceInputStream reads from one
                        // substream at a time, so for an 8968-byte file (total 10000) the reads
                        // return 1024, then 8, then file data: 1024 gives 10, 1032 stays at 10 and
                        // sends nothing, a full 8192-byte read reaches 9224 or 92, and the last
                        // 776 bytes reach 100.
                        long totalSize = nameHeader.length + sizeHeader.length + file.length();
                        byte[] bytes = new byte[8192];
                        int len = 0;
                        long progress = 0;
                        long oldProgress = 0;
                        float percent = 0;
                        long nowSize = 0;
                        while ((len = sin.read(bytes)) != -1) {
                            nowSize += len;
                            percent = nowSize * 100.0f / totalSize;
                            progress = (int) percent;
                            // A message goes out only when the whole percent changes, and it is
                            // sent before the chunk is written.
                            if (oldProgress != progress) {
                                jsonObject = new JsonObject();
                                jsonObject.addProperty("BRAND", "");
                                jsonObject.addProperty("MODEL", "");
                                jsonObject.addProperty("DEVICE", "");
                                jsonObject.addProperty("RELEASE", "");
                                jsonObject.addProperty("address", socket.getInetAddress().getHostAddress());
                                jsonObject.addProperty("progress", (int) percent);
                                jsonObject.addProperty("status", 0);
                                message = new Message();
                                message.what = 2;
                                message.obj = jsonObject.toString();
                                try {
                                    if (messenger != null)
                                        messenger.send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                oldProgress = progress;
                            }
                            out.write(bytes, 0, len);
                            out.flush();
                        }

                        // A final 100 is sent even though the loop may already have reported 100.
                        jsonObject = new JsonObject();
                        jsonObject.addProperty("BRAND", "");
                        jsonObject.addProperty("MODEL", "");
                        jsonObject.addProperty("DEVICE", "");
                        jsonObject.addProperty("RELEASE", "");
                        jsonObject.addProperty("address", socket.getInetAddress().getHostAddress());
                        jsonObject.addProperty("progress", 100);
                        jsonObject.addProperty("status", 0);
                        message = new Message();
                        message.what = 2;
                        message.obj = jsonObject.toString();
                        try {
                            if (messenger != null)
                                messenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    // Any read or write failure during the transfer is reported as progress -1
                    // with status 1 for this address.
                    LogUtils.info("respondMessage: e:" + e.toString());
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("BRAND", "");
                    jsonObject.addProperty("MODEL", "");
                    jsonObject.addProperty("DEVICE", "");
                    jsonObject.addProperty("RELEASE", "");
                    jsonObject.addProperty("address", socket.getInetAddress().getHostAddress());
                    jsonObject.addProperty("progress", -1);
                    jsonObject.addProperty("status", 1);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = jsonObject.toString();
                    try {
                        if (messenger != null)
                            messenger.send(message);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }

                } finally {
                    // Streams are closed before the socket; closing the socket's output stream
                    // already closes the socket itself.
                    try {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                        if (sin != null)
                            sin.close();
                        if (sizeStream != null)
                            sizeStream.close();
                        if (nameStream != null)
                            nameStream.close();
                        // Removes by address, so whatever socket is stored under this address at
                        // that moment is dropped.
                        socketMap.remove(socket.getInetAddress().getHostAddress());
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Writes one byte array to one address on a pool thread, without the socket lock used by
     * broadcastBytes, and leaves the connection open.
     */
    private class SendBytesRunnable implements Runnable {

        private Socket socket;
        private byte[] data;
        private String address;

        public SendBytesRunnable(Socket socket, byte[] data, String address) {
            this.socket = socket;
            this.data = data;
            this.address = address;
        }

        @Override
        public void run() {
            if (socket != null && socket.getInetAddress() != null) {
                String returnAddress = socket.getInetAddress().getHostAddress();
                OutputStream out = null;
                // A mismatched address writes nothing and reports nothing.
                if (returnAddress != null && returnAddress.equals(address)) {
                    try {
                        out = socket.getOutputStream();
                        out.write(data);
                        out.flush();
                    } catch (IOException e) {
                        // A failure reports progress -1 and status 1, the same as the file and
                        // broadcast paths.
                        LogUtils.info("respondMessage: e:" + e.toString());
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("BRAND", "");
                        jsonObject.addProperty("MODEL", "");
                        jsonObject.addProperty("DEVICE", "");
                        jsonObject.addProperty("RELEASE", "");
                        jsonObject.addProperty("address", socket.getInetAddress().getHostAddress());
                        jsonObject.addProperty("progress", -1);
                        jsonObject.addProperty("status", 1);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = jsonObject.toString();
                        try {
                            if (messenger != null)
                                messenger.send(message);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
            }
        }
    }
}
