// Stand-in for the author's base library class com.jiangtao.base.LogUtils (not served by any
// registry): writes the app's log lines to android.util.Log.
package com.jiangtao.base;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
