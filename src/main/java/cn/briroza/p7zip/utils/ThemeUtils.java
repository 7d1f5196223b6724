/*
 * Turns the stored index into a theme from THEMES and reads colors from that style's attributes,
 * so callers get the chosen theme's colors from any context.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import cn.briroza.p7zip.R;

import com.jiangtao.base.PreferenceUtils;

/**
 * 主题工具，"change_theme_key" 保存所选主题在 THEMES 中的下标
 */
public class ThemeUtils {

    /**
     * 可选主题：默认（蓝）、红、绿、紫
     */
    public static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Red,
            R.style.AppTheme_Green, R.style.AppTheme_Purple};

    /**
     * 所选主题的资源 id
     */
    public static int getThemeId(Context context) {
        // The stored index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        // A missing value gives 0, the default theme.
        return THEMES[(int) PreferenceUtils.getPreference(context, "change_theme_key", 0)];
    }

    /**
     * 所选主题的主色
     */
    public static int getThemeColor(Context context) {
        return getThemeAttrColor(context, android.R.attr.colorPrimary);
    }

    /**
     * 所选主题的背景色
     */
    public static int getBackgroundColor(Context context) {
        return getThemeAttrColor(context, android.R.attr.colorBackground);
    }

    private static int getThemeAttrColor(Context context, int attr) {
        // Reads the attribute from the style resource itself rather than from the context's
        // current theme; black is the fallback when the style does not define the attribute.
        TypedArray a = context.obtainStyledAttributes(getThemeId(context), new int[]{attr});
        int color = a.getColor(0, Color.BLACK);
        // recycle returns the TypedArray to the system, so it must not be used afterwards.
        a.recycle();
        return color;
    }
}
