/*
 * Lists the root paths of mounted storage volumes with primary storage first; DocumentHelper
 * iterates this list to find the volume holding a path.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

/**
 * 存储卷工具
 */
public class StorageUtils {
    /**
     * 获取已挂载的存储卷根目录
     *
     * @return 下标 0 总是内置存储，其后是其他已挂载的存储卷（存储卡）
     */
    public static ArrayList<String> getVolumePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Volume directories are read only on Android 11 (API 30) and later, where
        // StorageVolume.getDirectory exists; on older versions, or when the service is missing,
        // only the primary path is returned.
        if (sm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                File dir = volume.getDirectory();
                // The primary volume is already at index 0, so it is skipped here, and unmounted
                // volumes or volumes without a directory are left out.
                if (!volume.isPrimary() && dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
