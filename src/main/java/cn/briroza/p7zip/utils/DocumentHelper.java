/*
 * Gives write access to storage volumes other than the primary one through the Storage Access
 * Framework. A tree URI granted by the user is stored in preferences under a key built from the
 * volume root, and getDocumentFile walks that tree along a file path, creating missing folders, so
 * that copyToDocument and deleteFile can work on that volume. The expected order is
 * isPermissionRequired, then requestPermission to open the picker, then saveTreeUri with the
 * picker's result; until then the other methods find no tree for the volume.
 */
package cn.briroza.p7zip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.jiangtao.base.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 存储卡（内置存储以外的存储卷）通过文档树授权读写
 */
public class DocumentHelper {

    /**
     * 请求文档树授权的 requestCode，结果由 FileListFragment.onActivityResult 保存
     */
    public static final int REQUEST_CODE_TREE = 8000;

    /**
     * Each volume root gets its own preference key, so saveTreeUri and the later lookups must pass
     * the same root string.
     */
    private static String treeKey(String rootPath) {
        return "tree_uri_" + rootPath;
    }

    /**
     * 是否需要请求授权：内置存储不需要；其他存储卷在未保存文档树之前需要
     */
    public static boolean isPermissionRequired(Activity activity, String volumePath) {
        // The primary external storage is written directly through File, so it never needs a tree.
        if (volumePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return false;
        }
        // An empty stored string means no tree has been saved for this volume yet.
        return TextUtils.isEmpty((String) PreferenceUtils.getPreference(activity, treeKey(volumePath), ""));
    }

    /**
     * 打开系统的文档树选择界面，请用户授权该存储卷
     */
    public static void requestPermission(Activity activity, String volumePath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Posted to the UI thread so callers on a worker thread can use it; the result comes back
        // to the activity under REQUEST_CODE_TREE.
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, REQUEST_CODE_TREE));
    }

    /**
     * 保存存储卷的文档树并持久授权
     */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        // Taking the persistable grant keeps read and write access after the app restarts; without
        // it the saved URI would lose its access.
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferenceUtils.putPreference(context, treeKey(rootPath), uri.toString());
    }

    /**
     * 取路径对应的文档，缺少的上级文件夹会被创建
     *
     * @param isDirectory 文档不存在时按文件夹还是文件创建
     * @return 没有授权的存储卷时为 null
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String path = file.getAbsolutePath();
        for (String root : StorageUtils.getVolumePaths(context)) {
            String tree = (String) PreferenceUtils.getPreference(context, treeKey(root), "");
            // Appending a slash to both sides keeps a root such as /storage/AB12 from matching a
            // path under /storage/AB123.
            if (TextUtils.isEmpty(tree) || !(path + "/").startsWith(root + "/")) {
                continue;
            }
            DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(tree));
            // The path below the root is split into names, and the leading slash yields an empty
            // first name, which is skipped. For example, root /storage/X and path
            // /storage/X/a/b.txt give ["", "a", "b.txt"], and a path equal to the root gives [""],
            // so the tree root itself is returned.
            String[] names = path.substring(root.length()).split("/");
            // The walk stops as soon as a lookup and its creation both fail, leaving doc null.
            for (int i = 0; i < names.length && doc != null; i++) {
                if (names[i].isEmpty()) {
                    continue;
                }
                DocumentFile next = doc.findFile(names[i]);
                if (next == null) {
                    // Every missing name before the last is created as a folder; the last one
                    // becomes a folder or a file typed by the path's extension, depending on
                    // isDirectory.
                    next = (isDirectory || i < names.length - 1)
                            ? doc.createDirectory(names[i])
                            : doc.createFile(FileIntents.getMimeType(path), names[i]);
                }
                doc = next;
            }
            // Returns from the first volume that matches and has a tree, even when the walk ended
            // with null.
            return doc;
        }
        return null;
    }

    /**
     * 把文件（文件夹则递归）复制到文档文件夹 dir 下
     *
     * @return 全部复制成功为 true
     */
    public static boolean copyToDocument(Context context, DocumentFile dir, String mime, String name, File source) {
        if (dir == null) {
            return false;
        }
        if (source.isDirectory()) {
            DocumentFile sub = dir.findFile(name);
            if (sub == null) {
                sub = dir.createDirectory(name);
            }
            // If the folder could not be created, the children still recurse with a null dir, and
            // each of them returns false.
            boolean result = sub != null;
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The &= keeps copying the remaining children after a failure and reports
                    // false at the end.
                    result &= copyToDocument(context, sub, DocumentFile.fromFile(child).getType(), child.getName(), child);
                }
            }
            return result;
        }
        // A null MIME type falls back to a generic binary type.
        DocumentFile target = dir.createFile(mime == null ? "application/octet-stream" : mime, name);
        if (target == null) {
            return false;
        }
        // Both streams are closed by try-with-resources; any exception while opening or copying,
        // including a null output stream, is reported as false.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(target.getUri())) {
            byte[] buffer = new byte[8192];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件：内置存储直接删除，其他存储卷通过文档树删除
     */
    public static boolean deleteFile(Context context, File file) {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Paths under the primary storage are deleted directly through FileUtils.
        if ((file.getAbsolutePath() + "/").startsWith(primary + "/")) {
            return FileUtils.delete(file);
        }
        // getDocumentFile creates missing entries, so this check keeps a delete of an absent file
        // from first creating it.
        if (!file.exists()) {
            return false;
        }
        DocumentFile doc = getDocumentFile(file, file.isDirectory(), context);
        return doc != null && doc.delete();
    }
}
