/*
 * Turns a URI into a file-system path when it can. File URIs give their path, primary
 * external-storage documents are mapped under external storage, and media documents are rewritten
 * into a MediaStore query by id. Any remaining content URI is queried for its _data column.
 */
package org.torvirex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

/**
 * Uri 工具类
 */
public class UriUtils {
    /**
     * Uri 转文件路径
     *
     * @return file Uri 的路径，外部存储文档的路径，媒体文档与 content Uri 的 _data 列，其他为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        List<String> segments = uri.getPathSegments();
        // Document URIs have the form /document/<id>, so there must be exactly two segments with
        // "document" first.
        if (segments.size() == 2 && "document".equals(segments.get(0))) {
            // 系统文件选择器返回的文档 Uri（DocumentsContract）：id 为 "类型:值"
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            // For example, id "primary:Download/a.zip" maps to Download/a.zip under external
            // storage; documents on other volumes fall through.
            if (id.length == 2 && "com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equals(id[0])) {
                return new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
            }
            // Only the type prefix picks the media table here; the authority is checked below.
            Uri media = null;
            if ("image".equals(id[0])) {
                media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(id[0])) {
                media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(id[0])) {
                media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (id.length == 2 && media != null
                    && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The document URI is replaced by the media table URI, and the id becomes the
                // selection argument, so the query below reads one row by _ID.
                uri = media;
                selection = MediaStore.MediaColumns._ID + "=?";
                selectionArgs = new String[]{id[1]};
            }
        }
        // Document URIs that were not rewritten above still use the content scheme and are queried
        // as they are.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
                // Only the first row is read; a null cursor or an empty result gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (IllegalArgumentException e) {
                // 提供者没有 _data 列
                e.printStackTrace();
            }
        }
        return null;
    }
}
