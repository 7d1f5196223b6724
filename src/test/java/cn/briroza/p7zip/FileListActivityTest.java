package cn.briroza.p7zip;

import static cn.briroza.p7zip.BrowseTabsTest.texts;
import static cn.briroza.p7zip.BrowseTabsTest.waitFor;
import static cn.briroza.p7zip.BrowseTabsTest.write;
import static org.junit.Assert.*;

import android.app.AlertDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.briroza.p7zip.ui.activity.FileListActivity;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    private File x, y;
    private FileListActivity a;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        x = write(new File(root, "x.txt"), 1);
        y = write(new File(root, "y.txt"), 3);
        List<String> paths = Arrays.asList(y.getPath(), new File(root, "gone.txt").getPath(), x.getPath(),
                write(new File(root, ".dot"), 2).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("title", "列表").putStringArrayListExtra("filePaths", new ArrayList<>(paths));
        a = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup list() {
        return a.findViewById(R.id.list);
    }

    private List<String> rows() {
        ShadowLooper.idleMainLooper();
        return texts(list(), R.id.content);
    }

    private void menu(int id) {
        ShadowLooper.idleMainLooper();
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void j18ListsGivenPathsAndDeletesSelected() throws Exception {
        assertEquals("列表", a.getActionBar().getTitle());
        assertEquals(Arrays.asList("x.txt", "y.txt"), rows());
        list().getChildAt(0).performLongClick();
        menu(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().equals(Arrays.asList("y.txt")));
        assertFalse(x.exists());
        assertTrue(y.exists());
    }

    @Test
    public void j18SortBySizeAndHiddenToggle() {
        menu(R.id.action_size);
        assertEquals(Arrays.asList("y.txt", "x.txt"), rows());
        menu(R.id.action_show_hidden_files);
        assertEquals(Arrays.asList("y.txt", ".dot", "x.txt"), rows());
        menu(R.id.action_show_hidden_files);
        assertEquals(Arrays.asList("y.txt", "x.txt"), rows());
    }
}
