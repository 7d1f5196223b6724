/*
 * Exercises file transfer and the FTP server over real loopback sockets inside Robolectric. setUp
 * clears the socket manager singleton and fakes a connected Wi-Fi network whose address is
 * loopback, so the app's services use 127.0.0.1. Tests wire real sender and receiver activities to
 * hand-driven services, or to bare socket threads that write the 1032-byte header: 1024 bytes of
 * name followed by 8 bytes of decimal length. Progress is polled with waitFor, which idles the
 * main looper between checks so results posted from worker threads reach the views.
 */
package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.torvirex.R;
import org.torvirex.activity.ServerControlActivity;
import org.torvirex.activity.sharefile.FileTransferActivity;
import org.torvirex.activity.sharefile.SendActivity;
import org.torvirex.bean.ClientBean;
import org.torvirex.bean.ServerBean;
import org.torvirex.server.FtpServerService;
import org.torvirex.socket.SocketServerManager;
import org.torvirex.socket.SocketServerService;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private Application app;
    private File ext;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        // the singleton keeps the first test's context
        ReflectionHelpers.setStaticField(SocketServerManager.class, "instance", null);
        // This reports Wi-Fi as connected, which the transfer screens use when they work out an
        // address.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /**
     * Polls with a 15-second deadline; each round idles the main looper and sleeps 20 ms, and it
     * fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Builds a fresh receiver, types the address and starts receiving; the caller has to wait for
     * the result.
     */
    private FileTransferActivity receive(String address) {
        FileTransferActivity a = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.address)).setText(address);
        a.findViewById(R.id.receive).performClick();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receiveSavesSentFileUnderRemote() throws Exception {
        byte[] data = new byte[50000];
        // A fixed seed makes the 50000 bytes the same on every run.
        new Random(1).nextBytes(data);
        File src = new File(ext, "photo.bin");
        Files.write(src.toPath(), data);
        ServiceController<SocketServerService> service = Robolectric.buildService(SocketServerService.class);
        // Binding to the service hands back this controller's binder, so the sender talks to the
        // instance this test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketServerService.class),
                service.get().binder);
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        SendActivity send = sc.get();
        try {
            Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
            assertEquals("photo.bin", text(send, R.id.file_name));
            send.findViewById(R.id.start_stop_button).performClick();
            // The service is started by hand, using the intent the sender issued.
            service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            assertEquals("服务开启", ShadowToast.getTextOfLatestToast());

            FileTransferActivity recv = receive("127.0.0.1:" + SocketServerService.port);
            RecyclerView list = send.findViewById(R.id.recycle_view);
            // A row appears in the sender's list once the receiver has connected; clicking that
            // row sends the file.
            waitFor(() -> list.getChildCount() == 1);
            list.getChildAt(0).performClick();
            waitFor(() -> text(recv, R.id.progress).startsWith("文件已保存到"));
            // The file is saved under Remote with its sent name, and the bytes must match exactly.
            File got = new File(ext, "Remote/photo.bin");
            assertTrue(text(recv, R.id.progress).endsWith(got.getAbsolutePath()));
            assertArrayEquals(data, Files.readAllBytes(got.toPath()));
            // The sender's row must also reach 100%.
            waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.progress)).getText().toString()
                    .equals("100%"));

            send.findViewById(R.id.start_stop_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("服务关闭", ShadowToast.getTextOfLatestToast());
        } finally {
            // This runs even when an assertion fails.
            sc.destroy();
        }
    }

    @Test
    public void sendSelectsFilePickedAsDocumentUri() throws Exception {
        File picked = new File(ext, "Docs/report.pdf");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[3]);
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        SendActivity send = sc.get();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        // A documents-provider URI with a "primary:" id must still resolve to the file's name
        // without the sender finishing.
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:Docs/report.pdf");
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        assertFalse(send.isFinishing());
        assertEquals("report.pdf", text(send, R.id.file_name));
        sc.destroy();
    }

    // serves one receive: reads the request, then sends the header for name and length in two
    // parts, split after part bytes, and the body "abc"
    private static Thread sender(ServerSocket server, String name, char length, int part) {
        Thread sender = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                // Reads until the stream ends, so the header is sent only after the receiver shuts
                // down its output.
                while (in.read() != -1) {
                }
                byte[] header = new byte[1032];
                // Name bytes fill the front of the header and the rest stays zero; for example a
                // length char of '3' gives "3" followed by seven zero bytes.
                System.arraycopy(name.getBytes(), 0, header, 0, name.length());
                header[1024] = (byte) length;
                OutputStream out = s.getOutputStream();
                // A part of 1032 sends the whole header at once; a smaller part splits it, and the
                // 300 ms pause makes the receiver's first read come up short.
                out.write(header, 0, part);
                out.flush();
                Thread.sleep(300);
                out.write(header, part, header.length - part);
                out.write("abc".getBytes());
            } catch (Exception ignored) {
            }
        });
        sender.start();
        return sender;
    }

    @Test
    public void receiveRefusesNameOutsideRemote() throws Exception {
        new File(ext, "Remote").mkdirs(); // as after an earlier receive
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The name "../x" points outside Remote; the receive must fail and write the file in
            // neither place.
            Thread sender = sender(server, "../x", '3', 1032);
            FileTransferActivity recv = receive("127.0.0.1:" + server.getLocalPort());
            waitFor(() -> text(recv, R.id.progress).startsWith("接收失败"));
            // The join is bounded so a stuck sender cannot hang the test.
            sender.join(5000);
        }
        assertFalse(new File(ext, "x").exists());
        assertFalse(new File(ext, "Remote/x").exists());
    }

    @Test
    public void receiveReadsSplitHeaderAndReportsBadLength() throws Exception {
        // A length of "x" must fail and "3" must save; the final check reads the three body bytes
        // "abc" from the "3" run.
        for (String length : new String[]{"x", "3"}) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // the rest of the header comes in a later segment
                Thread sender = sender(server, "split.txt", length.charAt(0), 600);
                FileTransferActivity recv = receive("127.0.0.1:" + server.getLocalPort());
                waitFor(() -> text(recv, R.id.progress).startsWith("文件已保存到") || text(recv, R.id.progress)
                        .startsWith("接收失败"));
                assertEquals(length, length.equals("3"), text(recv, R.id.progress).startsWith("文件已保存到"));
                sender.join(5000);
            }
        }
        assertEquals("abc", new String(Files.readAllBytes(new File(ext, "Remote/split.txt").toPath())));
    }

    @Test
    public void sendFitsLengthOfLargeFileInHeader() throws Exception {
        File big = new File(ext, "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 100,000,000-byte file, whose nine digits are one more than the
            // 8-byte length field holds; the test expects the field to read 99999999.
            f.setLength(100_000_000L);
        }
        ServiceController<SocketServerService> service = Robolectric.buildService(SocketServerService.class).create();
        try (Socket client = new Socket("127.0.0.1", SocketServerService.port)) {
            // The service's client map is read by reflection, to wait until the raw socket has
            // been registered as a client.
            Map<?, ?> clients = ReflectionHelpers.getField(service.get(), "socketMap");
            waitFor(() -> clients.size() == 1);
            service.get().sendFileToClient(big, "127.0.0.1");
            byte[] header = new byte[1032];
            client.setSoTimeout(15000);
            new DataInputStream(client.getInputStream()).readFully(header);
            // trim() drops the zero padding, since every char at or below a space is removed.
            assertEquals("big.bin", new String(header, 0, 1024).trim());
            assertEquals("99999999", new String(header, 1024, 8));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void stopBeforeServiceConnects() {
        // stop comes right after start with no idle, so it runs before the bind callback has been
        // delivered.
        SocketServerManager manager = SocketServerManager.getInstance(app);
        manager.start(new Handler());
        manager.stop();
        assertFalse(manager.isRunning());
    }

    @Test
    public void equalBeansHashAlike() {
        // The two ClientBeans share only their last argument and the two ServerBeans differ only
        // in their third; the set must hold 2 entries.
        assertEquals(2, new HashSet<>(Arrays.asList(
                new ClientBean("a", "b", "c", "9", "127.0.0.5"), new ClientBean("x", "y", "z", "10", "127.0.0.5"),
                new ServerBean("127.0.0.5", "/sdcard/Remote/a.txt", 0, 0),
                new ServerBean("127.0.0.5", "/sdcard/Remote/a.txt", 50, 0))).size());
    }

    @Test
    public void malformedAddressToastsAndDoesNotConnect() {
        // Empty, no port, no host, empty port, a port above 65535 and a port with a letter must
        // each give the format-error toast and never show connecting.
        for (String address : new String[]{"", "127.0.0.1", ":80", "host:", "host:70000", "host:8a"}) {
            // Resetting first means each check reads the toast from this address only.
            ShadowToast.reset();
            FileTransferActivity a = receive(address);
            assertEquals(address, a.getString(R.string.address_format_error), ShadowToast.getTextOfLatestToast());
            assertNotEquals(a.getString(R.string.connecting), text(a, R.id.progress));
        }
    }

    @Test
    public void ftpServerListsStorageAndStopsOnStop() throws Exception {
        Files.write(new File(ext, "shared.txt").toPath(), "hi".getBytes());
        ActivityController<ServerControlActivity> c = Robolectric.buildActivity(ServerControlActivity.class).setup();
        ServerControlActivity a = c.get();
        a.findViewById(R.id.start_stop_button).performClick();
        // The service is built by hand from the intent the start click issued.
        ServiceController<FtpServerService> service =
                Robolectric.buildService(FtpServerService.class, shadowOf(app).getNextStartedService()).create();
        try {
            ShadowLooper.idleMainLooper();
            assertEquals("服务开启", ShadowToast.getTextOfLatestToast());
            // The shown address uses the loopback address faked in setUp.
            assertEquals("ftp://127.0.0.1:" + FtpServerService.PORT, text(a, R.id.ftp_address));
            FTPClient ftp = new FTPClient();
            ftp.setConnectTimeout(5000);
            ftp.setDefaultTimeout(5000);
            ftp.connect("127.0.0.1", FtpServerService.PORT);
            assertTrue(ftp.login("anonymous", "a@b.c"));
            // Passive mode makes the client open the data connection itself.
            ftp.enterLocalPassiveMode();
            assertTrue(Arrays.asList(ftp.listNames()).contains("shared.txt"));
            ftp.disconnect();
            a.findViewById(R.id.start_stop_button).performClick();
            // The second click must issue a stop for the FTP service.
            assertEquals(FtpServerService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            service.destroy();
        }
        // Destroying the service posts the closed toast, and after that a connection to the port
        // must be refused.
        ShadowLooper.idleMainLooper();
        assertEquals("服务关闭", ShadowToast.getTextOfLatestToast());
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", FtpServerService.PORT), 2000);
            fail("port still answers");
        } catch (ConnectException expected) {
        }
        c.destroy();
    }
}
