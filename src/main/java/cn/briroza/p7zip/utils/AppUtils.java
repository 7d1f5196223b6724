/*
 * Reports whether a package is installed by asking the package manager for its info and treating
 * the not-found exception as absence.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用相关工具
 */
public class AppUtils {
    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
