/*
 * Maps file paths to icon ids from ResourceIds.Drawables by their lower-cased extension, loads the
 * embedded icon of an APK archive through PackageManager, and tests whether a path names a JPEG or
 * PNG image. The methods are independent static helpers with no shared state.
 */
package cn.briroza.fileicon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class FileIcons {

    /**
     * Checks run top to bottom and the first matching suffix wins; any path with no listed suffix,
     * including one with no extension, gets ic_othe. Example: "Report.DOCX" lowers to
     * "report.docx" and takes the doc branch, while "a.jpeg" matches no branch here and so gets
     * ic_othe.
     */
    public static int getFileIcon(String path) {
        // Lower-casing first makes every suffix test case-insensitive; a null path throws a
        // NullPointerException here.
        path = path.toLowerCase();
        int resId = ResourceIds.Drawables.ic_othe;
        if (path.endsWith(".apk")) {
            resId = ResourceIds.Drawables.ic_android;
        } else if (path.endsWith(".avi")) {
            resId = ResourceIds.Drawables.ic_avi;
        } else if (path.endsWith(".dll")) {
            resId = ResourceIds.Drawables.ic_dll;
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            resId = ResourceIds.Drawables.ic_doc;
        } else if (path.endsWith(".exe")) {
            resId = ResourceIds.Drawables.ic_exe;
        } else if (path.endsWith(".gif")) {
            resId = ResourceIds.Drawables.ic_gif;
        } else if (path.endsWith(".htm") || path.endsWith(".html")) {
            resId = ResourceIds.Drawables.ic_html;
        } else if (path.endsWith(".jpg")) {
            resId = ResourceIds.Drawables.ic_jpg;
        } else if (path.endsWith(".mkv")) {
            resId = ResourceIds.Drawables.ic_mkv;
        } else if (path.endsWith(".mp3")) {
            resId = ResourceIds.Drawables.ic_mp3;
        } else if (path.endsWith(".mp4")) {
            resId = ResourceIds.Drawables.ic_mp4;
        } else if (path.endsWith(".mpg")) {
            resId = ResourceIds.Drawables.ic_mpg;
        } else if (path.endsWith(".pdf")) {
            resId = ResourceIds.Drawables.ic_pdf;
        } else if (path.endsWith(".png")) {
            resId = ResourceIds.Drawables.ic_png;
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            resId = ResourceIds.Drawables.ic_ppt;
        } else if (path.endsWith(".psd")) {
            resId = ResourceIds.Drawables.ic_psd;
        } else if (path.endsWith(".rmvb")) {
            resId = ResourceIds.Drawables.ic_rmvb;
        } else if (path.endsWith(".swf")) {
            resId = ResourceIds.Drawables.ic_swf;
        } else if (path.endsWith(".txt")) {
            resId = ResourceIds.Drawables.ic_txt;
        } else if (path.endsWith(".wav")) {
            resId = ResourceIds.Drawables.ic_wav;
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            resId = ResourceIds.Drawables.ic_xls;
        } else if (path.endsWith(".zip") || path.endsWith(".7z") || path.endsWith(".rar")) {
            resId = ResourceIds.Drawables.ic_zip;
        }
        return resId;
    }

    /**
     * Loads the icon of an APK archive file; returns null if it cannot be read.
     */
    public static Drawable loadApkIcon(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        // Parses the archive file itself rather than an installed package; a null result means the
        // file could not be read as a package.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Pointing both source directories at the archive lets loadIcon read the icon resource
            // from that file instead of from an install location.
            applicationInfo.sourceDir = apkFilePath;
            applicationInfo.publicSourceDir = apkFilePath;
            try {
                return applicationInfo.loadIcon(packageManager);
            } catch (OutOfMemoryError e) {
                System.out.println(e);
            }
        }
        return null;
    }

    public static boolean isImageFile(String filePath) {
        // Unlike getFileIcon, this accepts ".jpeg" as well as ".jpg".
        filePath = filePath.toLowerCase();
        return filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png");
    }

}
