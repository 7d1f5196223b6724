/*
 * Maps file extensions to MIME types through the platform MimeTypeMap and builds a view intent
 * from a path's type; the media checks compare the top-level prefix of the type.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型打开文件的 Intent
 */
public class FileIntents {

    /**
     * 按扩展名（小写）取 MIME 类型，未知类型时返回通配类型
     */
    private static String mimeOfExtension(String ext) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    /**
     * 按文件名的扩展名取 MIME 类型
     */
    static String getMimeType(String path) {
        String name = new File(path).getName();
        // Takes the text after the last dot of the file name. With no dot, lastIndexOf gives -1,
        // so the whole name is used: "README" is looked up as "readme".
        return mimeOfExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.getDefault()));
    }

    /**
     * 查看文件的 Intent
     */
    public static Intent createOpenIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isImageExtension(String ext) {
        return mimeOfExtension(ext).startsWith("image/");
    }

    public static boolean isAudioExtension(String ext) {
        return mimeOfExtension(ext).startsWith("audio/");
    }

    public static boolean isVideoExtension(String ext) {
        return mimeOfExtension(ext).startsWith("video/");
    }
}
