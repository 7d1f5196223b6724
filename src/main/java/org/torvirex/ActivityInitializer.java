/*
 * Applies shared window setup to an activity by adding the keep-screen-on flag, which lasts while
 * that window is visible.
 */
package org.torvirex;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 界面初始化
 */
public class ActivityInitializer {
    /**
     * 界面显示时保持屏幕常亮，避免息屏中断传输
     */
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
