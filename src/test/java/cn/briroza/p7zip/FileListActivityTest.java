/*
 * Tests the file list screen that shows a caller-given set of paths: start() builds it from a
 * title and a path list, and the tests check the rows shown, deletion, size sorting, the
 * hidden-files toggle, and copy and move of several files. It reuses the write, waitFor and texts
 * helpers from BrowseTabsTest and row and await from FileOperationsTest to drive the folder
 * chooser.
 */
package cn.briroza.p7zip;

import static cn.briroza.p7zip.BrowseTabsTest.texts;
import static cn.briroza.p7zip.BrowseTabsTest.waitFor;
import static cn.briroza.p7zip.BrowseTabsTest.write;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.briroza.p7zip.ui.activity.FileListActivity;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * x.txt holds 1 byte and y.txt 3, so size order is the reverse of name order.
     */
    private File x, y;
    private FileListActivity a;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        x = write(new File(root, "x.txt"), 1);
        y = write(new File(root, "y.txt"), 3);
        // The list mixes the two files with gone.txt, which is never written, and a hidden .dot of
        // 2 bytes, to check that missing paths drop out and hidden files wait for the toggle.
        start(Arrays.asList(y.getPath(), new File(root, "gone.txt").getPath(), x.getPath(),
                write(new File(root, ".dot"), 2).getPath()));
    }

    private void start(List<String> paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("title", "列表").putStringArrayListExtra("filePaths", new ArrayList<>(paths));
        a = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup list() {
        return a.findViewById(R.id.list);
    }

    /**
     * Idles first so a refresh posted by the last action is on screen, then reads each row's name.
     */
    private List<String> rows() {
        ShadowLooper.idleMainLooper();
        return texts(list(), R.id.content);
    }

    private MenuItem item(int id) {
        ShadowLooper.idleMainLooper();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void menu(int id) {
        // A hidden action fails here instead of silently doing nothing.
        assertTrue(item(id).isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    // runs the copy or move action into root/Dest through the chooser and waits for its worker
    private void toDest(int action) throws Exception {
        menu(action);
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Opens the Dest folder in the chooser sheet; btnRight confirms it and a confirm dialog
        // follows.
        FileOperationsTest.row(sheet.findViewById(R.id.recycle_view), "Dest").performClick();
        ShadowLooper.idleMainLooper();
        sheet.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The latest dialog closing marks the end of the worker.
        FileOperationsTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listsGivenPathsAndDeletesSelected() throws Exception {
        assertEquals("列表", a.getActionBar().getTitle());
        // Name order, with gone.txt dropped and .dot hidden.
        assertEquals(Arrays.asList("x.txt", "y.txt"), rows());
        list().getChildAt(0).performLongClick();
        menu(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().equals(Arrays.asList("y.txt")));
        assertFalse(x.exists());
        assertTrue(y.exists());
    }

    @Test
    public void sortBySizeAndHiddenToggle() {
        menu(R.id.action_size);
        // Largest first: y.txt with 3 bytes, then x.txt with 1.
        assertEquals(Arrays.asList("y.txt", "x.txt"), rows());
        menu(R.id.action_show_hidden_files);
        // Once shown, .dot with 2 bytes sits between them; the second toggle hides it again.
        assertEquals(Arrays.asList("y.txt", ".dot", "x.txt"), rows());
        menu(R.id.action_show_hidden_files);
        assertEquals(Arrays.asList("y.txt", "x.txt"), rows());
    }

    @Test
    public void selectAllThenCopyAndMoveSeveral() throws Exception {
        File root = Environment.getExternalStorageDirectory(), dest = new File(root, "Dest");
        new File(dest, "x.txt").mkdirs(); // a folder of that name, so copying x.txt into Dest fails
        List<String> paths = new ArrayList<>(Arrays.asList(x.getPath()));
        for (int i = 0; i < 3; i++) {
            // 8 << 20 is 8388608 bytes, 8 MiB per file.
            paths.add(write(new File(root, "big" + i), 8 << 20).getPath());
        }
        start(paths);
        // Index 3 is x.txt and index 0 is big0 in this order.
        assertEquals(Arrays.asList("big0", "big1", "big2", "x.txt"), rows());
        list().getChildAt(3).performLongClick();
        toDest(R.id.action_copy);
        // Copying x.txt alone fails because Dest already holds a folder of that name.
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        list().getChildAt(0).performLongClick();
        menu(R.id.action_select_all);
        // With several files selected, rename is hidden.
        assertFalse(item(R.id.action_rename).isVisible());
        toDest(R.id.action_copy);
        for (int i = 0; i < 3; i++) {
            // Each big file arrives at full length even though x.txt in the same batch fails.
            assertEquals(8 << 20, new File(dest, "big" + i).length());
        }
        list().getChildAt(3).performLongClick();
        // The long press selects x.txt and the tap adds big0; the move takes big0 but x.txt stays,
        // since Dest holds a folder named x.txt.
        list().getChildAt(0).performClick();
        toDest(R.id.action_move);
        assertFalse(new File(root, "big0").exists());
        assertTrue(x.exists());
        assertEquals(Arrays.asList("big1", "big2", "x.txt"), rows());
    }
}
