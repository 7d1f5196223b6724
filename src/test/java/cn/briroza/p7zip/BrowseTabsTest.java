/*
 * Drives the main navigation activity under Robolectric across its three tabs: the recent-file
 * preview, search on the storage tab, and the category tab's rows, pages and junk scan. Each test
 * writes files under the emulated external storage root and, where a view is fed from media rows,
 * registers rows through MediaRows before start() builds the activity and clicks a tab. Helpers
 * read views by id from the built activity. Results can arrive after the click that asked for
 * them, so the tests idle the main looper or poll with waitFor before asserting.
 */
package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.briroza.p7zip.ui.activity.FileListActivity;
import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;
import cn.briroza.p7zip.utils.FormatUtils;
import cn.briroza.videoplayer.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowseTabsTest {
    /**
     * Emulated external storage root, read in setUp only after the storage state is set to
     * mounted.
     */
    private File root;
    /**
     * Registry returned by MediaRows.register(); rows are added with a kind, a file, a mime type
     * and a number, and the preview test shows the row with the larger number listed first.
     */
    private MediaRows media;
    private NavigationDrawerActivity a;

    @Before
    public void setUp() {
        // Set before the root is read and before any test builds an activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        media = MediaRows.register();
    }

    /**
     * Creates missing parent folders and writes size zero bytes, so only the length differs
     * between files; size 0 gives the empty file the junk test needs. Returns the same file so
     * calls can be chained.
     */
    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Polls until done holds, idling the main looper and sleeping 10 ms between checks; the
     * assertion fails the test on the 500th failed check, so the wait is capped at about five
     * seconds plus looper work.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 500);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Reads the text of the view with the given id from each direct child of list, in child order;
     * a child without such a TextView makes the cast or lookup throw.
     */
    static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Builds a fresh activity each call, then clicks the tab at index tab inside the tab layout's
     * first child, the strip holding the tab views. Idling before and after lets posted layout and
     * page changes run. In these tests 0 shows the recent list, 1 the storage list with search, 2
     * the category rows.
     */
    private void start(int tab) {
        a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the next activity intent the activity started, or null; each call consumes one
     * intent.
     */
    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Finds the category row whose name label equals name and fails with that name when no row
     * matches.
     */
    private View row(String name) {
        ViewGroup rows = a.findViewById(R.id.category_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.category_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private String info(String name) {
        return ((TextView) row(name).findViewById(R.id.category_info)).getText().toString();
    }

    // the page on top of the category tab
    private ViewGroup top() {
        // Idling first applies a page pushed by the last click; the container's last child is the
        // page drawn on top, which is the category scroll itself when no page is open.
        ShadowLooper.idleMainLooper();
        ViewGroup c = a.findViewById(R.id.category_container);
        return (ViewGroup) c.getChildAt(c.getChildCount() - 1);
    }

    /**
     * Clicks every ImageButton in the category toolbar, that is its navigation button, and returns
     * the bar's title after the pop, or null when the pop hid the bar.
     */
    private String up() {
        Toolbar bar = a.findViewById(R.id.category_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return bar.getVisibility() == View.VISIBLE ? bar.getTitle().toString() : null;
    }

    @Test
    public void searchFindsNestedFileIgnoringCase() throws Exception {
        File hit = write(new File(root, "Docs/Deep/NestedReport.TXT"), 1);
        write(new File(root, "Docs/other.txt"), 1);
        File folder = new File(root, "Reports");
        write(new File(folder, "r.txt"), 1);
        start(1);
        Toolbar bar = a.findViewById(R.id.toolbar);
        SearchView sv = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        sv.setIconified(false);
        ShadowLooper.idleMainLooper();
        // The mixed-case query must match NestedReport.TXT two folders down and the Reports
        // folder, but neither other.txt nor r.txt, hence the count 2 in the expected toast.
        sv.setQuery("rEPORT", true);
        String tip = a.getString(R.string.search_result_format, 2);
        // The result toast marks the end of the search, so the test polls for it.
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // The results list is the first child of the search container.
        ViewGroup list = (ViewGroup) ((ViewGroup) a.findViewById(R.id.search_container)).getChildAt(0);
        List<String> names = texts(list, R.id.item_name);
        assertEquals(new HashSet<>(Arrays.asList("NestedReport.TXT", "Reports")), new HashSet<>(names));
        // Each row's content line holds the full path, which is what tells a nested hit apart.
        assertTrue(texts(list, R.id.content).contains(hit.getAbsolutePath()));
        // a folder result closes the search and opens on the storage page
        list.getChildAt(names.indexOf("Reports")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.search_container).getVisibility());
        assertTrue(sv.isIconified());
        assertEquals(a.getTitle(), bar.getTitle());
        assertEquals(folder, a.getVisibleFileListFragment().getCurrentDir());
        // Back from the opened folder returns one level up to the storage root.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(root, a.getVisibleFileListFragment().getCurrentDir());
    }

    @Test
    public void backOrCloseEndsSearchAndRestoresToolbar() {
        start(1);
        Toolbar bar = a.findViewById(R.id.toolbar);
        SearchView sv = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        assertTrue(sv.isShown()); // the magnifier on the toolbar is the SearchView itself
        // Both parts are looked up by name under the android package, since the SearchView's inner
        // views carry framework ids.
        View magnifier = sv.findViewById(a.getResources().getIdentifier("search_button", "id", "android"));
        View close = sv.findViewById(a.getResources().getIdentifier("search_close_btn", "id", "android"));
        // The same open-and-dismiss round runs twice, ending first with back and then with the
        // close button, to show that either path restores the toolbar and leaves the view usable
        // for another search.
        for (boolean back : new boolean[]{true, false}) {
            magnifier.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, a.findViewById(R.id.search_container).getVisibility());
            if (back) {
                a.onBackPressed();
            } else {
                close.performClick();
            }
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, a.findViewById(R.id.search_container).getVisibility());
            assertFalse(bar.hasExpandedActionView());
            assertTrue(sv.isIconified());
            assertEquals(a.getTitle(), bar.getTitle());
        }
    }

    @Test
    public void previewListsRecentFilesNewestFirst() throws Exception {
        File older = write(new File(root, "a.txt"), 1);
        File newer = write(new File(root, "b.txt"), 2);
        new File(root, "Docs").mkdirs();
        // Rows: a.txt 100, b.txt 300, the Docs folder 200 and gone.txt 400, a file that was never
        // written. Only the two existing files are expected, b.txt first, so folders and missing
        // files are dropped and the larger number sorts first.
        media.add("file", older, "text/plain", 100).add("file", newer, "text/plain", 300)
                .add("file", new File(root, "Docs"), null, 200).add("file", new File(root, "gone.txt"), "text/plain", 400);
        start(0);
        ViewGroup list = a.findViewById(R.id.recent_list);
        assertEquals(Arrays.asList("b.txt", "a.txt"), texts(list, R.id.name));
        list.getChildAt(0).performClick();
        // Tapping a recent file starts an activity with a file Uri of that file.
        assertEquals(Uri.fromFile(newer), started().getData());
    }

    @Test
    public void categoryCountsPagesAndLists() throws Exception {
        File p1 = write(new File(root, "DCIM/Cam/p1.png"), 4);
        File p2 = write(new File(root, "DCIM/Cam/p2.jpg"), 4);
        File z1 = write(new File(root, "a.zip"), 10);
        File z2 = write(new File(root, "Arch/b.zip"), 20);
        File mv = write(new File(root, "Movies/m.mp4"), 8);
        // The images add up to 4+4+2 = 10 bytes in three files and the two zips to 10+20 = 30
        // bytes; the video stands alone under Movies.
        media.add("images", p1, "image/png", 1).add("images", p2, "image/jpeg", 1)
                .add("images", write(new File(root, "Shots/s.png"), 2), "image/png", 1)
                .add("file", z1, "application/zip", 1).add("file", z2, "application/zip", 1)
                .add("video", mv, "video/mp4", 1);
        start(2);
        // Each row's info pairs the file count with the formatted total size, for example 2 files
        // and 30 bytes for 压缩包.
        assertEquals(a.getString(R.string.category_info_format, 2, FormatUtils.formatSize(30)), info("压缩包"));
        assertEquals(a.getString(R.string.category_info_format, 3, FormatUtils.formatSize(10)), info("图片"));
        // The 压缩包 row hands its files to FileListActivity as a title and a path list instead of
        // pushing a page.
        row("压缩包").performClick();
        Intent list = started();
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("压缩包", list.getStringExtra("title"));
        assertEquals(Arrays.asList(z1.getPath(), z2.getPath()), list.getStringArrayListExtra("filePaths"));

        row("图片").performClick();
        // Images are grouped by parent folder: p1 and p2 under Cam, s.png under Shots.
        assertEquals(Arrays.asList("Cam", "Shots"), texts(top(), R.id.parent_file_name));
        top().getChildAt(0).performClick();
        // Opening Cam puts a page with its two images on top.
        assertEquals(2, top().getChildCount());
        // The first up returns to the folder page titled 图片; the second closes it and hides the
        // bar.
        assertEquals("图片", up());
        assertNull(up());
        assertEquals(View.VISIBLE, a.findViewById(R.id.category_scroll).getVisibility());
        assertEquals(R.id.category_scroll, top().getId());

        row("视频").performClick();
        assertEquals(Arrays.asList("m.mp4"), texts(top(), R.id.name));
        assertEquals(PixelFormat.OPAQUE, top().getBackground().getOpacity()); // covers the category rows
        top().getChildAt(0).performClick();
        Intent play = started();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the file's absolute path in the url extra.
        assertEquals(mv.getAbsolutePath(), play.getStringExtra("url"));
    }

    @Test
    public void junkCleanListsEmptyAndLogFiles() throws Exception {
        File empty = write(new File(root, "Docs/empty.dat"), 0);
        File log = write(new File(root, "run.log"), 5);
        // keep.txt is neither empty nor a log, so it must not appear.
        write(new File(root, "keep.txt"), 5);
        // a junk folder is listed whole, not entered
        File logs = write(new File(root, "old.log/inner.log"), 5).getParentFile();
        start(2);
        row(a.getString(R.string.category_junk)).performClick();
        Intent[] got = new Intent[1];
        // The junk list arrives after a scan, so the test polls for the started intent and keeps
        // it in an array the lambda can write to.
        waitFor(() -> (got[0] = started()) != null);
        assertEquals(a.getString(R.string.category_junk), got[0].getStringExtra("title"));
        assertEquals(new HashSet<>(Arrays.asList(empty.getPath(), log.getPath(), logs.getPath())),
                new HashSet<>(got[0].getStringArrayListExtra("filePaths")));
    }
}
