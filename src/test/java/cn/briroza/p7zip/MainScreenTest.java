/*
 * Drives the main drawer activity end to end against a small fixture tree on emulated external
 * storage: a Docs folder holding one visible file and one dot file, a 1-byte and a 10000-byte file
 * at the root, and a hidden file there. Each test gets a fresh activity from setUp. It then acts
 * only through real widgets: tab-strip children, list rows found by their content text, drawer
 * rows matched by their MenuItem tag, toolbar actions run by id, and dialog buttons. After each
 * action it idles the main looper so posted work settles before rows, breadcrumb, toasts or
 * started intents are checked.
 */
package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import cn.briroza.p7zip.ui.activity.AboutActivity;
import cn.briroza.p7zip.ui.activity.MailActivity;
import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;
import cn.briroza.p7zip.ui.activity.SettingsActivity;
import cn.briroza.p7zip.entity.ItemBean;
import cn.briroza.p7zip.entity.RecentItemBean;
import cn.briroza.p7zip.ui.fragment.FileListAdapter;
import cn.briroza.p7zip.ui.fragment.RecentFilesAdapter;
import com.jecelyin.editor.v2.ui.MainActivity;
import org.torvirex.activity.ServerControlActivity;
import org.torvirex.activity.sharefile.FileTransferActivity;
import org.torvirex.utils.StorageSpaceUtils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * root is the emulated external storage folder; inner is kept so the view intent's data can be
     * compared with its file URI.
     */
    private File root, docs, inner;
    private NavigationDrawerActivity a;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        // The folder has to exist before its files are written, or the output streams fail.
        docs.mkdirs();
        inner = write(new File(docs, "inner.txt"), 3);
        write(new File(docs, ".secret"), 1);
        write(new File(root, "a.txt"), 1);
        // At 10000 bytes b.bin is far larger than a.txt, which is what the size sort in
        // storageToolbar depends on.
        write(new File(root, "b.bin"), 10000);
        write(new File(root, ".hidden"), 1);
        // The activity is built only after the files exist, so its first listing already includes
        // them.
        a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        idle();
    }

    /**
     * Writes size zero bytes; only the length matters, for counts and for sorting by size.
     */
    private static File write(File f, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // the host's clock starts near 0 ms, a device's wall clock never does
    private static void later() {
        // This runs tasks due within the next 2 seconds and moves the shadow clock forward by that
        // much.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void tab(int i) {
        // The tab layout's first child is the strip of tab views; in these tests index 1 is the
        // storage listing and index 2 a category tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tablayout)).getChildAt(0);
        strip.getChildAt(i).performClick();
        idle();
    }

    private ViewGroup listView() {
        // This reads the list of whichever fragment is visible, so after a folder is opened it is
        // that folder's own page.
        return a.getVisibleFileListFragment().getView().findViewById(R.id.list);
    }

    /**
     * Only attached children are read, so rows scrolled out of view would be missing; the small
     * fixture keeps every row attached.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ViewGroup list = listView();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // If the name is absent, indexOf gives -1 and getChildAt returns null, so tap and count
        // then throw a NullPointerException.
        return listView().getChildAt(rows().indexOf(name));
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    private String count(String name) {
        return ((TextView) row(name).findViewById(R.id.child_count)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) a.getVisibleFileListFragment().getView().findViewById(id)).getText().toString();
    }

    private String crumb() {
        ViewGroup bar = a.findViewById(R.id.file_path_recycle_view);
        // The last breadcrumb entry is the current folder; for the storage root it shows the root
        // folder's own name.
        return ((TextView) bar.getChildAt(bar.getChildCount() - 1).findViewById(R.id.tv_path)).getText().toString();
    }

    private void nav(int id) {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // The navigation view's first child holds the menu rows, each tagged with its MenuItem;
        // every row whose id matches gets clicked.
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getTag() instanceof MenuItem && ((MenuItem) row.getTag()).getItemId() == id) {
                row.performClick();
            }
        }
        idle();
        // Picking any drawer item must also close the drawer.
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    private MenuItem item(int id) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(id);
    }

    private void menu(int id) {
        MenuItem item = item(id);
        // The action is run by id rather than by a click, so this check is what proves the toolbar
        // actually offers it.
        assertTrue(item.isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private Class<?> started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch,
        // or null when none is left.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void newFolder(String name) {
        menu(R.id.action_new_folder);
        // The latest dialog is the name prompt the new-folder action just opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tv_input)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startListsStorage() {
        // Dot files are hidden by default, so the root shows three rows: one folder and two files.
        tab(1);
        assertEquals(Arrays.asList("Docs", "a.txt", "b.bin"), rows());
        assertEquals(a.getString(R.string.count_dir, 1), text(R.id.count_dir));
        assertEquals(a.getString(R.string.count_file, 2), text(R.id.count_file));
        assertEquals(root.getName(), crumb());
        // Docs counts 1 child because its .secret file is hidden.
        assertEquals(a.getString(R.string.child_file_count, 1), count("Docs"));
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tablayout)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals(a.getString(R.string.view_pager_category), ((TextView) strip.getChildAt(2)).getText().toString());
        String usage = ((TextView) a.findViewById(R.id.sd_status)).getText().toString();
        String total = Pattern.quote(StorageSpaceUtils.formatSize(root.getTotalSpace()));
        // Only the total is fixed, so the used part and the percentage may be any values, e.g.
        // "1.2 GB/" followed by the total and " (12%)".
        assertTrue(usage, usage.matches(".+/" + total + " \\(\\d+%\\)"));
    }

    @Test
    public void browseOpenBackExit() {
        tab(1);
        tap("Docs");
        assertEquals("Docs", crumb());
        assertEquals(Arrays.asList("inner.txt"), rows());
        // the folder's page covers its parent's
        assertEquals(PixelFormat.OPAQUE, a.getVisibleFileListFragment().getView().getBackground().getOpacity());
        tap("inner.txt");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(inner), view.getData());
        // With a folder open, back returns to the parent listing instead of leaving the screen.
        a.onBackPressed();
        idle();
        assertEquals(root.getName(), crumb());
        assertEquals(Arrays.asList("Docs", "a.txt", "b.bin"), rows());
        // Moving the clock on keeps the first exit press from being timed against a clock near
        // zero; that press must only show the exit tip, and an immediate second press finishes the
        // activity.
        later();
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_tips), toast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // a file whose path a loader thread reads only once the test opens it
    private static class Held extends File {
        final CountDownLatch open = new CountDownLatch(1);

        Held(File f) {
            super(f.getPath());
        }

        @Override
        public String getAbsolutePath() {
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) open.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.getAbsolutePath();
        }
    }

    /**
     * Each adapter gets its own RecyclerView added to the activity's content view, so its rows are
     * bound in the real window.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(list);
        list.setAdapter(adapter);
        return list;
    }

    private static int icon(View row, int id) {
        // Returns the resource id the row's icon drawable was created from, so icons are compared
        // by resource and not by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsRecycledWhileIconsLoadShowTheirOwnFile() throws Exception {
        // The apk's icon load is held on the latch, so it can only finish after its row has been
        // rebound to another file.
        Held apk = new Held(write(new File(root, "app.apk"), 10));
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        // Registering archive info for the apk path lets the package manager resolve it when its
        // icon is loaded.
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        File png = new File(root, "p.png");
        // A real 8 by 8 PNG is written so the image row has something it can decode.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This File only claims to be a folder; the path under the app's data folder is never
        // created on disk.
        File data = new File("/storage/emulated/0/Android/data/" + a.getPackageName()) {
            @Override
            public boolean isDirectory() {
                return true;
            }
        };
        List<ItemBean> items = new ArrayList<>(Arrays.asList(new ItemBean(apk, false), new ItemBean(png, false)));
        List<RecentItemBean> recent = new ArrayList<>(Arrays.asList(new RecentItemBean(apk)));
        FileListAdapter files = new FileListAdapter(a, items);
        RecentFilesAdapter recents = new RecentFilesAdapter(a, recent);
        RecyclerView fileList = show(files), recentList = show(recents);
        ItemBean apkItem = items.get(0);
        File other = write(new File(root, "other.apk"), 10);
        // the rows are bound and, straight after, bound again to other files
        fileList.post(() -> {
            items.set(0, new ItemBean(data, false));
            items.set(1, new ItemBean(new File(root, "a.txt"), false));
            recent.set(0, new RecentItemBean(other));
            recents.setImagesPaused(true); // as while the list is dragged
            files.notifyDataSetChanged();
            recents.notifyDataSetChanged();
        });
        idle();
        // The held load is released only after the rebind, so its result arrives late for a row
        // that now shows another file.
        apk.open.countDown();
        // This waits until the stalled load has stored an icon on the original apk item.
        BrowseTabsTest.waitFor(() -> apkItem.getIcon() != null);
        // Thirty rounds of 10 ms sleep plus an idle let any late results posted to the main looper
        // land before the rows are checked.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        View folder = fileList.getChildAt(0);
        // After the late loads, the rows must still show icons for their new files: the folder
        // icon with the sub-icon visible, the text icon for a.txt, and the android icon for
        // other.apk in the recent list.
        assertEquals(R.mipmap.ic_launcher_myfiles, icon(folder, R.id.item_icon));
        assertEquals(View.VISIBLE, folder.findViewById(R.id.item_sub_icon).getVisibility());
        assertEquals(R.drawable.ic_txt, icon(fileList.getChildAt(1), R.id.item_icon));
        assertEquals(R.drawable.ic_android, icon(recentList.getChildAt(0), R.id.preview_icon));
    }

    @Test
    public void drawerItems() {
        // The root item lists the host's filesystem root, whose breadcrumb reads "root" and which
        // contains tmp.
        nav(R.id.nav_root);
        assertEquals(new File("/"), a.getVisibleFileListFragment().getCurrentDir());
        assertEquals("root", crumb());
        assertTrue(rows().contains("tmp"));
        nav(R.id.nav_esd);
        assertEquals(root, a.getVisibleFileListFragment().getCurrentDir());
        nav(R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // This item opens a dialog whose custom view's first child is a list; clicking position 0
        // must give the app's not-installed toast text.
        nav(R.id.nav_search_in_alipay);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals("未安装支付宝", toast());
        // ids and screens are parallel arrays: the drawer item at index i must start the activity
        // at the same index.
        int[] ids = {R.id.nav_remote, R.id.nav_file_transfer, R.id.nav_text_editor, R.id.nav_feedback,
                R.id.nav_settings, R.id.nav_about};
        Class<?>[] screens = {ServerControlActivity.class, FileTransferActivity.class, MainActivity.class,
                MailActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            nav(ids[i]);
            assertEquals(screens[i], started());
        }
    }

    @Test
    public void storageToolbar() {
        tab(1);
        // The created folder must exist on disk and show up in the refreshed listing.
        newFolder("New");
        assertTrue(new File(root, "New").isDirectory());
        assertTrue(rows().contains("New"));
        // A blank name gives the no_name toast, and an existing name gives folder_exists.
        newFolder(" ");
        assertEquals(a.getString(R.string.no_name), toast());
        newFolder("Docs");
        assertEquals(a.getString(R.string.folder_exists), toast());
        menu(R.id.action_show_hidden_files);
        assertTrue(rows().contains(".hidden"));
        // With hidden files shown, Docs counts 2 because .secret now counts too.
        assertEquals(a.getString(R.string.child_file_count, 2), count("Docs"));
        menu(R.id.action_show_hidden_files);
        assertFalse(rows().contains(".hidden"));
        menu(R.id.action_copy_folder);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(root.getAbsolutePath(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(item(R.id.action_sort_by).isVisible());
        // After a size sort, b.bin (10000 bytes) comes before a.txt (1 byte).
        menu(R.id.action_size);
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.indexOf("b.bin") < rows.indexOf("a.txt"));
    }

    @Test
    public void otherTabsToolbar() {
        tab(2);
        // A category tab hides folder creation but still offers the remote action.
        assertFalse(item(R.id.action_new_folder).isVisible());
        menu(R.id.action_remote);
        assertEquals(ServerControlActivity.class, started());
        tab(0);
        menu(R.id.action_file_transfer);
        assertEquals(FileTransferActivity.class, started());
        menu(R.id.action_text_editor);
        assertEquals(MainActivity.class, started());
    }

    @Test
    public void ejectReturnsToInternalStorage() {
        tab(1);
        tap("Docs");
        tab(2);
        // An eject broadcast for a card path must take the user back to the storage fragment at
        // the root, even though Docs was open and another tab was showing.
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/mnt/card"))));
        idle();
        assertTrue(a.getVisibleFileListFragment().getView().isShown());
        assertEquals(root, a.getVisibleFileListFragment().getCurrentDir());
        assertEquals(root.getName(), crumb());
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File("/mnt/card"))));
        idle();
        // A mount broadcast for the same path only shows the fixed mounted toast.
        assertEquals("外部存储媒体挂在成功", toast());
    }

    @Test
    public void backClosesDrawerFirstAndExitTipExpires() {
        tab(1);
        tap("Docs");
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // With the drawer open, back only closes the drawer and the folder stays open.
        a.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Docs", crumb());
        a.onBackPressed();
        // From the root, each press shows the exit tip; the 2-second advance between presses lets
        // the first tip lapse, so the second press tips again instead of finishing, which makes
        // two toasts in all.
        later();
        a.onBackPressed();
        later();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
