/*
 * Reports the total and free bytes of the partition that holds a path, and formats byte counts
 * through FormatUtils.
 */
package org.torvirex.utils;

import java.io.File;

import cn.briroza.p7zip.utils.FormatUtils;

/**
 * 存储空间工具类
 */
public class StorageSpaceUtils {
    /**
     * 空间信息（字节）
     */
    public static class SpaceInfo {
        public long total;
        public long free;
    }

    /**
     * 获取路径所在分区的空间
     *
     * @return 路径不存在时为 null
     */
    public static SpaceInfo getSpaceInfo(File path) {
        if (!path.exists()) {
            return null;
        }
        SpaceInfo info = new SpaceInfo();
        // Both values come from File methods, which return 0 when the size cannot be read.
        info.total = path.getTotalSpace();
        info.free = path.getFreeSpace();
        return info;
    }

    /**
     * 大小换算，1536 显示为 "1.50 K"
     */
    public static String formatSize(long size) {
        return FormatUtils.formatSize(size);
    }
}
