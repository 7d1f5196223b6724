/*
 * Launches the main drawer activity under Robolectric with native graphics and runs the main
 * looper until queued work is done. It then walks the window's decor view depth-first, printing
 * the text of each TextView whose text is not empty, and draws that same decor view into an ARGB
 * bitmap saved as a PNG. The bitmap is sized from the decor view's laid-out width and height, so
 * the view must have been measured before the bitmap is created.
 */
package cn.briroza.p7zip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;

/**
 * 启动器：Robolectric 作为宿主启动主界面，打印窗口中各视图的文字，并把窗口存为 target/screen.png。
 * 不在普通测试中运行（README 的启动命令运行它）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which is what
        // gives the decor view a nonzero size for the bitmap.
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
