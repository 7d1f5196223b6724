package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.adapters.TextViewBindingAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import cn.briroza.fileicon.FileIcons;
import cn.briroza.p7zip.greendao.DaoSession;
import cn.briroza.p7zip.ui.web.ErrorLoggingWebViewClient;
import cn.briroza.p7zip.ui.web.JTWevView;
import cn.briroza.p7zip.ui.web.JsWebChromeClient;
import cn.briroza.p7zip.ui.widget.FileListRecycleView;
import cn.briroza.p7zip.ui.widget.GoldenSectionView;
import cn.briroza.p7zip.ui.widget.SquareImageView;
import cn.briroza.p7zip.utils.AlbumArtLoader;
import cn.briroza.p7zip.utils.FileCategoryHelper;
import cn.briroza.p7zip.utils.FileChooser;
import cn.briroza.p7zip.utils.FileExplorerDbHelper;
import cn.briroza.p7zip.utils.FileUtils;
import cn.briroza.p7zip.utils.FormatUtils;
import cn.briroza.p7zip.utils.JunkFileFilter;
import cn.briroza.p7zip.utils.NetworkUtils;
import cn.briroza.p7zip.utils.SortFileHelper;
import cn.briroza.p7zip.utils.SortFileHelper.SortType;

import static cn.briroza.p7zip.utils.FileCategoryHelper.FileCategory.*;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    private Context ctx;
    private File root;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Creates missing parent folders before writing zeros.
     */
    private static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        return names;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void daoSessionOpensFileExplorerDatabase() {
        DaoSession session = new FileExplorerDbHelper().getDaoSession(ctx);
        SQLiteDatabase db = (SQLiteDatabase) session.getDatabase().getRawDatabase();
        assertTrue(db.isOpen());
        // The DAO session creates the database file under the name FILE_EXPLORER and sets its
        // schema version to 1.
        assertEquals(1, db.getVersion());
        assertTrue(ctx.getDatabasePath("FILE_EXPLORER").isFile());
    }

    @Test
    public void fileIconIdsLoadAsDrawables() {
        // Extensions match regardless of case, and an unknown extension falls back to ic_othe.
        int[] ids = {FileIcons.getFileIcon("/s/a.apk"), FileIcons.getFileIcon("/s/B.PDF"),
                FileIcons.getFileIcon("/s/c.7z"), FileIcons.getFileIcon("/s/d.docx"), FileIcons.getFileIcon("/s/e.xyz")};
        int[] expected = {R.drawable.ic_android, R.drawable.ic_pdf, R.drawable.ic_zip, R.drawable.ic_doc, R.drawable.ic_othe};
        assertArrayEquals(expected, ids);
        for (int id : ids) {
            assertNotNull(ctx.getDrawable(id));
        }
    }

    @Test
    public void formatSizesDatesAgesAndDurations() {
        // Below 1024 the size is in bytes. 1536 / 1024 = 1.50 K, 5 * 512 * 1024 = 2.50 M and 3 <<
        // 30 = 3.00 G.
        assertEquals("1023 B", FormatUtils.formatSize(1023));
        assertEquals("1.50 K", FormatUtils.formatSize(1536));
        assertEquals("2.50 M", FormatUtils.formatSize(5L * 512 * 1024));
        assertEquals("3.00 G", FormatUtils.formatSize(3L << 30));
        // GregorianCalendar months start at 0. Hour, month and day are not zero-padded, and 15:30
        // shows as pm3:30.
        assertEquals("2020.1.5 am9:07", FormatUtils.formatDate(new GregorianCalendar(2020, 0, 5, 9, 7).getTimeInMillis()));
        assertEquals("2020.11.25 pm3:30", FormatUtils.formatDate(new GregorianCalendar(2020, 10, 25, 15, 30).getTimeInMillis()));
        long now = System.currentTimeMillis();
        // Seconds round down, so 30.2 s shows 30. 150 s shows 2 minutes, 400 days shows 1 year,
        // and a time in the future shows 1 second.
        assertEquals("30秒前", FormatUtils.timeAgo(now - 30_200));
        assertEquals("2分前", FormatUtils.timeAgo(now - 150_000));
        assertEquals("3小时前", FormatUtils.timeAgo(now - 3 * 3600_000L - 60_000));
        assertEquals("2天前", FormatUtils.timeAgo(now - 50 * 3600_000L));
        assertEquals("1年前", FormatUtils.timeAgo(now - 400 * 86400_000L));
        assertEquals("1秒前", FormatUtils.timeAgo(now + 60_000));
        // 754 s = 12 min 34 s and 3725 s = 1 h 2 min 5 s. MediaInfo takes milliseconds, and an
        // unknown path shows zero.
        int[] seconds = {5, 754, 3725};
        String[] shown = {"00:00:05", "00:12:34", "01:02:05"};
        for (int i = 0; i < seconds.length; i++) {
            String path = "/s/v" + i + ".mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 0));
            assertEquals(shown[i], FormatUtils.formatMediaDuration(ctx, path));
        }
        assertEquals("00:00:00", FormatUtils.formatMediaDuration(ctx, "/s/missing.mp4"));
    }

    @Test
    public void sortFilesInEachOrder() throws Exception {
        File dir = new File(root, "d");
        dir.mkdirs();
        File b = write(new File(root, "B.txt"), 30000), a = write(new File(root, "a.txt"), 10000),
                c = write(new File(root, "c.txt"), 20000);
        // Modification order from oldest to newest is B.txt, d, c.txt, a.txt. Sizes run B 30000, c
        // 20000, a 10000.
        b.setLastModified(1_000_000_000_000L);
        dir.setLastModified(1_100_000_000_000L);
        c.setLastModified(1_200_000_000_000L);
        a.setLastModified(1_300_000_000_000L);
        SortType[] types = {SortType.Name, SortType.Name_Desc, SortType.Size, SortType.Date, SortType.Date_Desc, SortType.Type};
        // Name order ignores case. Name_Desc is its reverse. Type puts the folder first, then
        // files by name.
        String[][] orders = {{"a.txt", "B.txt", "c.txt", "d"}, {"d", "c.txt", "B.txt", "a.txt"},
                {"B.txt", "c.txt", "a.txt", "d"}, {"B.txt", "d", "c.txt", "a.txt"},
                {"a.txt", "c.txt", "d", "B.txt"}, {"d", "a.txt", "B.txt", "c.txt"}};
        for (int i = 0; i < types.length; i++) {
            List<File> files = new ArrayList<>(Arrays.asList(c, dir, a, b));
            // The list is sorted in place and returned as is.
            assertSame(files, SortFileHelper.sortFiles(files, types[i]));
            assertEquals(types[i].name(), Arrays.asList(orders[i]), names(files));
        }
    }

    @Test
    public void fileUtilsCopyDeleteRename() throws Exception {
        File src = new File(root, "src");
        write(new File(src, "x.txt"), 3000);
        write(new File(src, "sub/y.txt"), 5);
        new File(src, "sub/deeper").mkdirs();
        File dst = new File(root, "dst");
        dst.mkdirs();
        // The destination comes first. The folder itself lands in dst as dst/src, empty subfolders
        // included, and the source stays.
        assertTrue(FileUtils.copyFolder(dst.getPath(), src.getPath()));
        assertEquals(3000, new File(dst, "src/x.txt").length());
        assertEquals(5, new File(dst, "src/sub/y.txt").length());
        assertTrue(new File(dst, "src/sub/deeper").isDirectory());
        assertTrue(new File(src, "x.txt").exists());

        // The file lands in the destination folder under its own name. A missing source or a
        // folder as source returns false.
        assertTrue(FileUtils.copyFile(dst.getPath(), new File(src, "sub/y.txt").getPath()));
        assertEquals(5, new File(dst, "y.txt").length());
        assertFalse(FileUtils.copyFile(dst.getPath(), new File(src, "none.txt").getPath()));
        assertFalse(FileUtils.copyFile(dst.getPath(), src.getPath()));
        // onto or into itself: nothing is emptied or nested
        assertFalse(FileUtils.copyFile(src.getPath(), new File(src, "x.txt").getPath()));
        assertEquals(3000, new File(src, "x.txt").length());
        // The storage root is src's parent, so this copy would land on src itself.
        assertFalse(FileUtils.copyFolder(root.getPath(), src.getPath()));
        assertEquals(3000, new File(src, "x.txt").length());
        assertFalse(FileUtils.copyFolder(src.getPath(), src.getPath()));
        assertFalse(new File(src, "src").exists());

        File moved = new File(root, "moved");
        // The new path comes first. The move takes the whole tree with it. The same path on both
        // sides returns false.
        assertTrue(FileUtils.rename(moved.getPath(), src.getPath()));
        assertFalse(src.exists());
        assertEquals(5, new File(moved, "sub/y.txt").length());
        assertFalse(FileUtils.rename(moved.getPath(), moved.getPath()));
        assertTrue(moved.exists());

        assertTrue(FileUtils.delete(moved));
        assertFalse(moved.exists());
        // A second delete of a path that is already gone returns false.
        assertFalse(FileUtils.delete(moved));
    }

    @Test
    public void fileHelpersReportFoldersThatCannotBeListed() throws Exception {
        File dir = new File(root, "locked");
        write(new File(dir, "x.txt"), 7);
        // as root every folder reads, so the refused listing is played by the File itself
        File locked = new File(dir.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        // A folder whose listing is refused counts as size 0. It is not deleted, and its files
        // stay.
        assertEquals(0, FormatUtils.getSize(locked));
        assertFalse(FileUtils.delete(locked));
        assertEquals(0, FileUtils.deleteReturningSize(locked));
        assertTrue(new File(dir, "x.txt").exists());
        File dst = new File(root, "dst");
        dst.mkdirs();
        assertFalse(FileUtils.copyFolder(dst.getPath(), new File(root, "missing").getPath()));
    }

    @Test
    public void folderChooserShownAgainTakesNewFolderAndCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File first = new File(root, "first");
        File second = new File(root, "second");
        first.mkdirs();
        second.mkdirs();
        File[] picked = new File[2];
        // A second show replaces the first chooser. Its folder is shown, and only its callback
        // gets the pick.
        FileChooser.show(activity, "A", first, f -> picked[0] = f);
        FileChooser.show(activity, "B", second, f -> picked[1] = f);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(second.getAbsolutePath(), ((TextView) sheet.findViewById(R.id.dir)).getText().toString());
        sheet.findViewById(R.id.btnRight).performClick();
        assertNull(picked[0]);
        assertEquals(second, picked[1]);
    }

    @Test
    public void junkRules() throws Exception {
        // Junk here means empty, .log, .apk, or past 10 MiB (10 * 1024 * 1024 + 1 is one byte
        // over). A 10-byte .txt is kept.
        assertTrue(JunkFileFilter.isJunk(write(new File(root, "empty.txt"), 0)));
        assertTrue(JunkFileFilter.isJunk(write(new File(root, "run.log"), 10)));
        assertTrue(JunkFileFilter.isJunk(write(new File(root, "app.apk"), 10)));
        File big = new File(root, "big.bin");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(10 * 1024 * 1024 + 1);
        }
        assertTrue(JunkFileFilter.isJunk(big));
        assertFalse(JunkFileFilter.isJunk(write(new File(root, "keep.txt"), 10)));

        // Takes the whitelist entry ending in that folder name. Its parent is the chat folder, and
        // two levels above that is the base for the app cache path.
        String weixin = null;
        for (String path : JunkFileFilter.whitelist) {
            if (path.endsWith("/WeiXin")) weixin = path;
        }
        File wechat = new File(weixin).getParentFile();
        File appCache = new File(wechat.getParentFile().getParentFile(), "Android/data/" + ctx.getPackageName() + "/cache");
        // a chat folder that cannot be listed still lets the app caches load
        write(wechat, 1);
        JunkFileFilter.init(ctx);
        assertTrue(JunkFileFilter.isAppCacheDir(appCache));
        // A folder added under the chat folder after init is known only once init runs again.
        wechat.delete();
        File image = new File(wechat, "0123456789abcdef0123456789abcdef/image");
        image.mkdirs();
        assertFalse(JunkFileFilter.isKnownCacheDir(image));
        JunkFileFilter.init(ctx);
        assertTrue(JunkFileFilter.isKnownCacheDir(new File(weixin)));
        assertTrue(JunkFileFilter.isKnownCacheDir(image));
        assertTrue(JunkFileFilter.isAppCacheDir(appCache));
        // A file inside a known cache folder is not junk.
        assertFalse(JunkFileFilter.isJunk(write(new File(image, "a.jpg"), 10)));
    }

    @Test
    public void categoryQueriesMediaStore() throws Exception {
        MediaRows rows = MediaRows.register();
        String[][] files = {{"a.pdf", "application/pdf"}, {"b.txt", "text/plain"}, {"c.zip", "application/zip"},
                {"d.apk", "application/vnd.android.package-archive"}, {"e.mtz", "application/octet-stream"},
                {"f.bin", "application/octet-stream"}};
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Sizes are 10, 20 and so on, so a.pdf and b.txt give the Doc total of 10 + 20 = 30.
            File f = write(new File(root, files[i][0]), 10 * (i + 1));
            rows.add("file", f, files[i][1], 0);
            paths.add(f.getAbsolutePath());
        }
        rows.add("images", write(new File(root, "g.png"), 70), "image/png", 0);
        FileCategoryHelper helper = new FileCategoryHelper(ctx);
        FileCategoryHelper.CategoryStats doc = helper.queryStats(Doc);
        assertEquals(2, doc.count);
        assertEquals(30, doc.totalSize);
        List<String> docs = helper.queryFilePaths(Doc);
        Collections.sort(docs);
        assertEquals(paths.subList(0, 2), docs);
        assertEquals(paths.subList(2, 3), helper.queryFilePaths(Zip));
        assertEquals(paths.subList(3, 4), helper.queryFilePaths(Apk));
        // e.mtz and f.bin share a MIME type. Only the .mtz extension makes a file a Theme, and
        // f.bin falls in no queried category.
        assertEquals(paths.subList(4, 5), helper.queryFilePaths(Theme));
        assertEquals(Collections.singletonList(new File(root, "g.png").getAbsolutePath()), helper.queryFilePaths(Picture));
        // Pictures come from the images table, which holds only g.png (70 bytes).
        assertEquals(70, helper.queryStats(Picture).totalSize);
        assertEquals(0, helper.queryStats(Music).count);
        assertTrue(helper.queryFilePaths(Other).isEmpty());
        assertEquals(0, helper.queryStats(Other).count);
        assertEquals(2, helper.getStats().get(Doc).count);
    }

    @Test
    public void albumArtOfFileWithoutArtIsNull() throws Exception {
        assertNull(AlbumArtLoader.getEmbeddedCover(write(new File(root, "plain.mp3"), 100).getPath()));
        assertNull(AlbumArtLoader.getEmbeddedCover(new File(root, "missing.mp3").getPath()));
    }

    @Test
    public void networkTypeOfActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State up = NetworkInfo.State.CONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up));
        assertEquals(1, NetworkUtils.getNetworkType(ctx));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, up));
        assertEquals(0, NetworkUtils.getNetworkType(ctx));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, NetworkUtils.getNetworkType(ctx));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtils.getNetworkType(ctx));
    }

    @Test
    public void bindingSetTextSkipsEqualText() {
        TextView view = new TextView(ctx);
        int[] sets = {0};
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {
            }

            public void onTextChanged(CharSequence s, int st, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                sets[0]++;
            }
        });
        TextViewBindingAdapter.setText(view, "abc");
        assertEquals("abc", view.getText().toString());
        TextViewBindingAdapter.setText(view, new StringBuilder("abc"));
        TextViewBindingAdapter.setText(view, view.getText());
        assertEquals(1, sets[0]);
        TextViewBindingAdapter.setText(view, "abd");
        assertEquals("abd", view.getText().toString());
        assertEquals(2, sets[0]);
    }

    @Test
    public void widgetsMeasureAndScroll() {
        // Height follows width, so 300 wins over the 100 offered.
        SquareImageView square = new SquareImageView(ctx);
        square.measure(exactly(300), exactly(100));
        assertEquals(300, square.getMeasuredHeight());
        GoldenSectionView golden = new GoldenSectionView(ctx);
        // Height is width times 0.618: 1000 gives 618.
        golden.measure(exactly(1000), exactly(100));
        assertEquals(1000, golden.getMeasuredWidth());
        assertEquals(618, golden.getMeasuredHeight());

        // An array holder, so the adapter reads the count changed later.
        int[] rows = {10};
        FileListRecycleView list = new FileListRecycleView(ctx);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        assertEquals(0, list.computeVerticalScrollOffset());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return rows[0];
            }
        };
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        // These figures fix the list's own scroll units for 10 rows of 100 px in a 200 px view.
        assertEquals(1, list.computeVerticalScrollExtent());
        list.scrollTo(0, 400);
        assertEquals(500, list.computeVerticalScrollOffset());
        list.scrollTo(0, 800);
        assertEquals(1000, list.computeVerticalScrollOffset());
        // range 100000 times offset 50000 is past the int maximum
        rows[0] = 1000;
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        list.measure(exactly(100), exactly(200));
        list.layout(0, 0, 100, 200);
        list.scrollTo(0, 50000);
        assertEquals(50100, list.computeVerticalScrollOffset());
    }

    @Test
    public void webViewSetupAndClient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JTWevView web = new JTWevView(activity, null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof ErrorLoggingWebViewClient);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof JsWebChromeClient);
        assertEquals("JsBridge", shadowOf(web).getJavascriptInterface("app").getClass().getSimpleName());
        // JavaScript stays off, and network images are blocked until a page finishes loading.
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkImage());
        // The long click is consumed.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        // A file URL opens in this same view.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///s/a.html"));
        assertEquals("file:///s/a.html", shadowOf(web).getLastLoadedUrl());
        web.getSettings().setLoadsImagesAutomatically(false);
        client.onPageFinished(web, "file:///s/a.html");
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        assertFalse(web.getSettings().getBlockNetworkImage());
    }
}
