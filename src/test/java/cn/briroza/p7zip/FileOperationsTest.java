/*
 * Exercises the storage tab's selection mode and file operations under Robolectric: selection by
 * long press and tap, delete, rename, copy and move through the folder chooser, zip and
 * password-protected 7z compression, extraction, details and send. setUp writes a fixed tree under
 * the storage root, builds the navigation activity and opens tab 1. Helpers find rows in the
 * visible file list, reach the action mode's menu through the window's view tree, and drive the
 * dialogs and the chooser sheet. Long operations are awaited by polling the main looper until a
 * toast or a dialog change shows they ended.
 */
package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * dir is root/Dir holding d.txt; fa is root/a.txt with content A.
     */
    private File root, dir, fa;
    private ActivityController<NavigationDrawerActivity> controller;
    private NavigationDrawerActivity a;

    /**
     * Root ends up holding Dir, a.txt, b.txt with BB and x.zip, four entries, which the select-all
     * checks count on.
     */
    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        dir = new File(root, "Dir");
        dir.mkdirs();
        Files.write(new File(dir, "d.txt").toPath(), "d".getBytes());
        fa = new File(root, "a.txt");
        Files.write(fa.toPath(), "A".getBytes());
        Files.write(new File(root, "b.txt").toPath(), "BB".getBytes());
        // x.zip holds the single entry in/note.txt with text hello, checked after extraction.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "x.zip")))) {
            z.putNextEntry(new ZipEntry("in/note.txt"));
            z.write("hello".getBytes());
        }
        controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        a = controller.get();
        idle();
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tablayout)).getChildAt(0);
        // Index 1 in the tab strip opens the storage list.
        strip.getChildAt(1).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // polls often, so the main thread runs a worker's messages while the worker goes on
    static void await(BooleanSupplier done) throws Exception {
        // Fails after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(1);
        }
    }

    // runs the step, waits for the toast it ends with and returns its text
    private static String toastAfter(Runnable step) throws Exception {
        // Counting the toasts shown before the step makes sure the awaited toast is a new one and
        // not one left by an earlier step.
        int n = ShadowToast.shownToastCount();
        step.run();
        await(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Matches a row by its content label, the file name. It is static so FileListActivityTest can
     * use it on the chooser's list too.
     */
    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private ViewGroup list() {
        // The list inside the file list fragment that is visible now, which changes when a folder
        // is opened.
        return a.getVisibleFileListFragment().getView().findViewById(R.id.list);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        return names;
    }

    private void press(String name) {
        row(list(), name).performLongClick();
        idle();
    }

    private void tap(String name) {
        row(list(), name).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, v itself included, or
     * null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True when v or any view under it is a shown TextView whose text equals text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // the action mode's menu bar, or null when no mode shows (the toolbar's own comes after it)
    private ActionMenuView modeBar() {
        // While a mode shows, the first ActionMenuView found depth-first is the mode's; otherwise
        // the toolbar's is found, and a bar inside the toolbar or one not shown means no mode is
        // active.
        ActionMenuView bar = find(a.getWindow().getDecorView(), ActionMenuView.class);
        return bar.getParent() == a.findViewById(R.id.toolbar) || !bar.isShown() ? null : bar;
    }

    /**
     * Looks for the text in the mode's title area, the menu bar's parent; the tests use it to read
     * the selected count.
     */
    private boolean title(String text) {
        return shows((View) modeBar().getParent(), text);
    }

    private boolean visible(int id) {
        return modeBar().getMenu().findItem(id).isVisible();
    }

    /**
     * Asserts the item is visible, runs it and idles so its dialog or result appears.
     */
    private void act(int id) {
        Menu menu = modeBar().getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the latest dialog and idles so work posted by the click runs.
     */
    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    // in the folder chooser sheet: open the folder (null stays where it opened), then confirm
    private void choose(String folder) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (folder != null) {
            row(sheet.findViewById(R.id.recycle_view), folder).performClick();
            idle();
            // The sheet's path label must now show the opened folder's absolute path.
            assertEquals(new File(root, folder).getAbsolutePath(), ((TextView) sheet.findViewById(R.id.dir)).getText().toString());
        }
        sheet.findViewById(R.id.btnRight).performClick();
        idle();
        // Confirming closes the sheet.
        assertFalse(sheet.isShowing());
    }

    /**
     * Runs the host's 7z command with args and merges stderr into stdout. stdin is closed so the
     * process can't block on a prompt, all output is appended to out, and the exit code is
     * returned.
     */
    private static int sevenZip(ByteArrayOutputStream out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("7z"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        out.write(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test
    public void selectionByLongPressAndTap() {
        press("a.txt");
        // The title shows the count 1, and every row's checkbox appears once selection starts.
        assertTrue(title("1"));
        assertTrue(((CheckBox) row(list(), "a.txt").findViewById(R.id.checkbox)).isChecked());
        assertTrue(row(list(), "b.txt").findViewById(R.id.checkbox).isShown());
        // With one file selected, rename, send and zip are offered; unzip only appears for
        // archives.
        assertTrue(visible(R.id.action_rename) && visible(R.id.action_send) && visible(R.id.action_zip));
        assertFalse(visible(R.id.action_unzip));
        tap("b.txt");
        assertTrue(title("2"));
        // With two selected, rename and send are hidden.
        assertFalse(visible(R.id.action_rename) || visible(R.id.action_send));
        tap("b.txt");
        assertTrue(title("1"));
        assertFalse(((CheckBox) row(list(), "b.txt").findViewById(R.id.checkbox)).isChecked());
        // Unselecting the last item ends the mode and hides the checkboxes.
        tap("a.txt");
        assertNull(modeBar());
        assertFalse(row(list(), "a.txt").findViewById(R.id.checkbox).isShown());
        press("x.zip");
        assertTrue(title("1"));
        assertTrue(visible(R.id.action_unzip));
        act(R.id.action_select_all);
        // Select all picks all four root entries.
        assertTrue(title("4"));
        assertTrue(((CheckBox) row(list(), "Dir").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void deleteSelected() throws Exception {
        press("a.txt");
        tap("Dir");
        // The file and the folder, along with its contents, are deleted after the confirm dialog.
        act(R.id.action_delete);
        ok();
        await(() -> !rows().contains("Dir") && !rows().contains("a.txt"));
        assertFalse(fa.exists() || dir.exists());
        assertEquals(Arrays.asList("b.txt", "x.zip"), rows());
        // The mode ends after deletion, and a later select all counts the two remaining entries.
        assertNull(modeBar());
        press("b.txt");
        act(R.id.action_select_all);
        assertTrue(title("2"));
    }

    @Test
    public void renameSelected() {
        press("a.txt");
        act(R.id.action_rename);
        // The rename dialog starts with the current name filled in.
        assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.tv_input)).getText().toString());
        type(dialog(), R.id.tv_input, "c.txt");
        ok();
        assertFalse(fa.exists());
        assertTrue(new File(root, "c.txt").exists());
        assertTrue(rows().contains("c.txt"));
        assertFalse(rows().contains("a.txt"));
    }

    /**
     * Sorts by size through the toolbar's own menu first; the last assertion checks that order on
     * the refreshed rows.
     */
    @Test
    public void moveAndCopyThroughChooser() throws Exception {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_size, 0);
        idle();
        press("a.txt");
        act(R.id.action_copy);
        // A chooser left at root, the selection's own folder, gets the same-folder refusal, first
        // for copy and then for move.
        choose(null);
        assertEquals("同一目录禁止复制文件", ShadowToast.getTextOfLatestToast());
        act(R.id.action_move);
        choose(null);
        assertEquals("同一目录禁止移动文件", ShadowToast.getTextOfLatestToast());
        act(R.id.action_copy);
        choose("Dir");
        // Copying needs one more confirm dialog; the success toast follows the worker.
        assertEquals("复制成功", toastAfter(FileOperationsTest::ok));
        assertTrue(fa.exists());
        assertEquals("A", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        press("b.txt");
        act(R.id.action_move);
        choose("Dir");
        assertEquals("移动成功", toastAfter(FileOperationsTest::ok));
        assertFalse(new File(root, "b.txt").exists());
        assertEquals("BB", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
        assertFalse(rows().contains("b.txt"));
        // Size order holds after the refresh: x.zip, larger than the 1-byte a.txt, comes first.
        assertTrue(rows().indexOf("x.zip") < rows().indexOf("a.txt"));
    }

    @Test
    public void copySeveralOutOfFolderThenCloseScreenWhileCopying() throws Exception {
        new File(root, "Out").mkdir();
        for (int i = 0; i < 3; i++) {
            // Three 8 MiB files inside Dir.
            Files.write(new File(dir, "big" + i).toPath(), new byte[8 << 20]);
        }
        // Opens Dir and then selects all three big files.
        tap("Dir");
        press("big0");
        tap("big1");
        tap("big2");
        act(R.id.action_copy);
        choose("Out");
        assertEquals("复制成功", toastAfter(FileOperationsTest::ok));
        for (int i = 0; i < 3; i++) {
            assertEquals(8 << 20, new File(root, "Out/big" + i).length());
        }
        press("big0");
        tap("big1");
        tap("big2");
        act(R.id.action_copy);
        // A chooser left where it opens targets root, as the later checks on root/big0 to big2
        // show.
        choose(null);
        // runs only the OK click, then closes the screen while the copy's worker still runs
        assertEquals("复制成功", toastAfter(() -> {
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs a single queued main-thread task after the click and before the activity is
            // destroyed.
            shadowOf(Looper.getMainLooper()).runOneTask();
            controller.destroy();
        }));
        for (int i = 0; i < 3; i++) {
            // Each file arrives at full size even though the screen closed while the copy ran.
            assertEquals(8 << 20, new File(root, "big" + i).length());
        }
    }

    @Test
    public void compressZipAndPassword7z() throws Exception {
        press("a.txt");
        tap("b.txt");
        act(R.id.action_zip);
        // The default format gives pack.zip.
        type(dialog(), R.id.compress_name, "pack");
        assertEquals("压缩成功", toastAfter(FileOperationsTest::ok));
        assertTrue(rows().contains("pack.zip"));
        try (ZipFile zip = new ZipFile(new File(root, "pack.zip"))) {
            assertNotNull(zip.getEntry("a.txt"));
            assertNotNull(zip.getEntry("b.txt"));
        }
        press("a.txt");
        act(R.id.action_zip);
        // Format index 1 gives a .7z archive, as the secret.7z path below shows; show_pwd reveals
        // the password fields.
        Dialog d = dialog();
        type(d, R.id.compress_name, "secret");
        ((Spinner) d.findViewById(R.id.format)).setSelection(1);
        d.findViewById(R.id.show_pwd).performClick();
        type(d, R.id.compress_password, "pw");
        type(d, R.id.compress_confirm_password, "pw");
        assertEquals("压缩成功", toastAfter(FileOperationsTest::ok));
        String archive = new File(root, "secret.7z").getAbsolutePath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 7z lists the archive with the right password and exits 0; a test run with a wrong
        // password must exit with another code.
        assertEquals(0, sevenZip(out, "l", "-ppw", archive));
        assertTrue(out.toString(), out.toString().contains("a.txt"));
        assertNotEquals(0, sevenZip(out, "t", "-pwrong", archive));
    }

    @Test
    public void compressRefusesPasswordErrors() throws Exception {
        press("a.txt");
        act(R.id.action_zip);
        AlertDialog d = dialog();
        type(d, R.id.compress_name, "bad");
        d.findViewById(R.id.show_pwd).performClick();
        assertTrue(d.findViewById(R.id.compress_password).isShown());
        type(d, R.id.compress_password, "pw");
        type(d, R.id.compress_confirm_password, "px");
        // With a mismatched confirmation, the confirm field shows pwd_def and the dialog stays
        // open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows(d.findViewById(R.id.cfm_pwd_layout), a.getString(R.string.pwd_def)));
        // With an empty password, the password field shows required.
        type(d, R.id.compress_password, "");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows(d.findViewById(R.id.pwd_layout), a.getString(R.string.required)));
        assertTrue(d.isShowing());
        // Waits and idles so any work that had started could show up, before checking that neither
        // an archive nor a toast appeared.
        Thread.sleep(500);
        idle();
        assertFalse(new File(root, "bad.zip").exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void extractIntoChosenFolder() throws Exception {
        press("x.zip");
        act(R.id.action_unzip);
        // Extraction starts as soon as the chooser confirms, with no further dialog.
        assertEquals("解压成功", toastAfter(() -> choose("Dir")));
        // The entry's folder path is recreated inside Dir.
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "in/note.txt").toPath())));
    }

    @Test
    public void detailsAndSend() {
        press("a.txt");
        act(R.id.action_detail);
        // The details dialog shows the name as its title and the absolute path as its message.
        assertEquals("a.txt", shadowOf(dialog()).getTitle().toString());
        assertEquals(fa.getAbsolutePath(), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        act(R.id.action_send);
        // Send starts a chooser intent that wraps an ACTION_SEND carrying the file Uri as its
        // stream.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(fa), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
