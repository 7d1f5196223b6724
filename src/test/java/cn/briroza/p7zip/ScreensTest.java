/*
 * Starts the screens that sit beyond the main screen and checks what they show or launch: settings
 * results returned to the main activity, the feedback mail intent, the video player's path and
 * playback state, the about page, and the text editor loading a file. Screens reached from the
 * drawer are started from the exact intent the main activity recorded, so each test follows the
 * intent the app itself built.
 */
package cn.briroza.p7zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import cn.briroza.p7zip.ui.activity.AboutActivity;
import cn.briroza.p7zip.ui.activity.MailActivity;
import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;
import cn.briroza.p7zip.ui.activity.SettingsActivity;
import cn.briroza.videoplayer.VideoPlayerActivity;
import com.jecelyin.editor.v2.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
    }

    private static File write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the screen through its start-up steps and the idle then runs any work
        // those steps posted.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static NavigationDrawerActivity main() {
        return start(NavigationDrawerActivity.class, null);
    }

    private static void nav(Activity a, int id) {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getTag() instanceof MenuItem && ((MenuItem) row.getTag()).getItemId() == id) {
                row.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ShadowActivity.IntentForResult openSettings(NavigationDrawerActivity a) {
        nav(a, R.id.nav_settings);
        // Settings is started for a result, so the intent appears in both launch queues;
        // filterEquals checks the plain queue holds the same intent, and reading it also empties
        // that queue.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class, shadowOf(request.intent).getIntentClass());
        assertTrue(request.intent.filterEquals(shadowOf(a).getNextStartedActivity()));
        return request;
    }

    @Test
    public void settingsRenameHeaderAndThemeRestartsMain() {
        NavigationDrawerActivity a = main();
        ShadowActivity.IntentForResult request = openSettings(a);
        SettingsActivity s = start(SettingsActivity.class, request.intent);
        assertEquals(a.getString(R.string.app_name), text(s, R.id.settings_show_name));
        ((EditText) s.findViewById(R.id.settings_show_name)).setText("小明的手机");
        // Delivering RESULT_OK makes the main activity pick up the typed name in its header
        // without restarting.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("小明的手机", text(a, R.id.show_name));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        request = openSettings(a);
        s = start(SettingsActivity.class, request.intent);
        ((Spinner) s.findViewById(R.id.settings_theme)).setSelection(2);
        ShadowLooper.idleMainLooper();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(NavigationDrawerActivity.class, shadowOf(shadowOf(a).getNextStartedActivity()).getIntentClass());
    }

    @Test
    public void feedbackMailSendsTextOrToastsEmpty() {
        MailActivity m = start(MailActivity.class, null);
        ((EditText) m.findViewById(R.id.mail_content)).setText("  ");
        // Text made only of spaces gives the mail_empty toast and starts nothing.
        m.findViewById(R.id.mail_send).performClick();
        assertEquals(m.getString(R.string.mail_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        ((EditText) m.findViewById(R.id.mail_content)).setText(" 很好用 ");
        m.findViewById(R.id.mail_send).performClick();
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // The body is trimmed before it is sent as EXTRA_TEXT, and the intent is an ACTION_SENDTO
        // to a bare mailto: URI.
        assertEquals("很好用", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoPlayerPlaysUrlOrFinishes() throws Exception {
        File video = write(new File(root, "v.mp4"), "video");
        VideoPlayerActivity p = start(VideoPlayerActivity.class,
                new Intent().putExtra("url", video.getAbsolutePath()));
        assertFalse(p.isFinishing());
        ShadowVideoView view = shadowOf((VideoView) p.findViewById(R.id.video_view));
        // The shadow only records the path and playback state, so the file's content does not need
        // to be real video.
        assertEquals(video.getAbsolutePath(), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // Without a "url" extra the player finishes at once with the video_cannot_play toast.
        p = start(VideoPlayerActivity.class, new Intent());
        assertTrue(p.isFinishing());
        assertEquals(p.getString(R.string.video_cannot_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndEditorOpenFromDrawer() throws Exception {
        NavigationDrawerActivity a = main();
        nav(a, R.id.nav_about);
        AboutActivity about = start(AboutActivity.class, shadowOf(a).getNextStartedActivity());
        // The expected text is version_format filled under Locale.CHINA with the expected version
        // name and code.
        assertEquals(String.format(Locale.CHINA, a.getString(R.string.version_format), "2.5.0", 154),
                text(about, R.id.about_version));
        // The app name is the second child of the version text's parent.
        TextView name = (TextView) ((ViewGroup) about.findViewById(R.id.about_version).getParent()).getChildAt(1);
        assertEquals(a.getString(R.string.app_name), name.getText().toString());
        assertEquals(a.getString(R.string.about_text),
                shadowOf((WebView) about.findViewById(R.id.about_web)).getLastLoadDataWithBaseURL().data);

        nav(a, R.id.nav_text_editor);
        Intent edit = shadowOf(a).getNextStartedActivity();
        // The file is attached as data to the drawer's editor intent, and the editor's first
        // content child must hold its exact two lines.
        edit.setData(Uri.fromFile(write(new File(root, "note.txt"), "第一行\nsecond")));
        MainActivity editor = start(MainActivity.class, edit);
        View content = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("第一行\nsecond", ((EditText) content).getText().toString());
    }
}
