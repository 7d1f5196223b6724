/*
 * Shares a file through an app chooser, using an ACTION_SEND intent that carries the file URI and
 * a MIME type taken from the file's extension.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 发送文件
 */
public class FileOpener {
    /**
     * 选择应用发送文件
     */
    public static void open(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileIntents.getMimeType(file.getAbsolutePath()));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, "发送"));
    }
}
