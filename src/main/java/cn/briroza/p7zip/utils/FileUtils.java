/*
 * Recursive file helpers for deleting, renaming and copying files and folders, working depth-first
 * over listFiles. delete returns only the result of removing the top entry. deleteReturningSize
 * adds up the lengths of entries it removed and can be stopped partway through the shared static
 * flag calculating. The copy methods signal failure by returning false and printing to stdout, and
 * copyFolder stops at the first failure.
 */
package cn.briroza.p7zip.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Shared by every caller and thread. deleteReturningSize reads it before each child, and this
     * class never sets it back to true.
     */
    public static boolean calculating = true;

    /**
     * 根据路径递归删除文件夹
     *
     * @param dir 文件的路径
     * @return 是否删除成功
     */
    public static boolean delete(File dir) {
        // 文件夹不存在，返回false
        if (!dir.exists()) {
            return false;
        }

        // The results of deleting the children are ignored. If anything is left inside,
        // dir.delete() fails, so the return value reflects only the top-level entry.
        if (dir.isDirectory()) {
            // 如果是文件夹，取出文件夹下所有子文件
            File[] files = dir.listFiles();
            // 遍历得到的子文件

            for (int i = 0; files != null && i < files.length; i++) {
                // 递归删除
                delete(files[i]);
            }
            // 删除文件夹本身
            return dir.delete();
        } else {
            if (dir.exists()) {
                // 如果是一个文件，取得文件，删除
                return dir.delete();
            }
        }
        return false;
    }


    /**
     * 重命名文件
     *
     * @param strNewPath 要重命名为的完整路径文件路径名称
     * @param oldPath 文件
     * @return 是否重命名成功
     */
    public static boolean rename(String strNewPath, String oldPath) {
        // 文件夹是否相同,相同不做处理
        if (strNewPath.equals(oldPath)) {
            // Identical strings return false without touching the disk. Paths that differ only in
            // form, such as a trailing slash, still go to renameTo.
            return false;
        }
        File newFile = new File(strNewPath);
        File oldFile = new File(oldPath);

        return oldFile.renameTo(newFile);
    }


    /**
     * 根据路径递归删除文件夹，并返回删除的文件总大小
     *
     * @param dir 文件的路径
     * @return 删除文件total
     */
    public static long deleteReturningSize(File dir) {
        // Example: a folder holding files of 100 and 200 bytes returns 300, plus whatever
        // dir.length() reported for the folder if the folder itself was deleted.
        long total = 0;

        // 文件夹不存在，返回0
        if (!dir.exists()) {
            return total;
        }

        if (dir.isDirectory()) {
            // 如果是文件夹，取出文件夹下所有子文件
            File[] files = dir.listFiles();
            // 遍历得到的子文件
            for (int i = 0; files != null && i < files.length; i++) {
                if (calculating) {
                    // 递归删除
                    total += deleteReturningSize(files[i]);
                } else {
                    // Once calculating is false, the partial total is returned at once, and this
                    // folder and its remaining children are left in place.
                    return total;
                }
            }

            // The length is read before deleting, because length() reports 0 for a path that no
            // longer exists.
            long dirSize = dir.length();

            // 删除文件夹本身
            if (dir.delete()) {
                total += dirSize;
            }
        } else {
            if (dir.exists()) {
                long fileSize = dir.length();
                // 如果是一个文件，取得文件，删除
                if (dir.delete()) {
                    total += fileSize;
                }
            }
        }
        return total;
    }

    /**
     * 复制单个文件
     */
    public static boolean copyFile(String toPath, String fromPath) {
        // toPath names the destination folder, not the file. For example, copyFile("/sdcard/out",
        // "/sdcard/a.txt") writes /sdcard/out/a.txt. That folder must already exist, otherwise
        // FileOutputStream throws and false is returned.
        File oldFile;
        try {
            oldFile = new File(fromPath);
            // The source file keeps its name inside the toPath directory, and an existing file of
            // that name is overwritten.
            File targetFile = new File(toPath + File.separator + oldFile.getName());
            if (!oldFile.exists()) {
                System.out.println("copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                System.out.println("copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                System.out.println("copyFile:  oldFile cannot read.");
                return false;
            } else if (targetFile.getCanonicalPath().equals(oldFile.getCanonicalPath())) {
                System.out.println("copyFile:  oldFile is the target.");
                return false;
            }

            // Copies in 1 KB chunks, and try-with-resources closes both streams even when a read
            // or write throws.
            try (FileInputStream fis = new FileInputStream(fromPath);
                 FileOutputStream fos = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[1024];
                int c;
                while ((c = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, c);
                }
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 递归复制文件夹下所有文件
     */
    public static boolean copyFolder(String to, String from) {
        File targetFile;
        File dir = new File(from);
        // The folder is recreated under to by its own name. For example, copyFolder("/sdcard/b",
        // "/sdcard/a") produces /sdcard/b/a.
        targetFile = new File(to + File.separator + dir.getName());
        // A folder is never copied onto or into itself.
        if ((targetFile.getAbsolutePath() + File.separator).startsWith(dir.getAbsolutePath() + File.separator)) {
            return false;
        }

        // An existing target folder is reused, and files of the same name inside it are
        // overwritten.
        if (targetFile.exists() || targetFile.mkdir()) {
        } else {
            System.out.println("copyFolder: cannot create directory" + targetFile.getAbsolutePath());
            return false;
        }
        File[] files = dir.listFiles();
        // If the source cannot be listed, the target folder has already been created and is left
        // empty.
        if (files == null) {
            return false;
        }

        // A failed copy of a subfolder stops the copy, as a failed file does.
        for (File child : files) {
            if (child.isDirectory()) {
                if (!copyFolder(targetFile.getAbsolutePath(), child.getAbsolutePath())) {
                    return false;
                }
            } else {
                try {
                    // A child that is neither a file nor a folder, or that vanished after listing,
                    // aborts the whole copy. Everything copied so far stays.
                    if (!child.exists()) {
                        System.out.println("copyFolder:  oldFile not exist.");
                        return false;
                    } else if (!child.isFile()) {
                        System.out.println("copyFolder:  oldFile not file.");
                        return false;
                    } else if (!child.canRead()) {
                        System.out.println("copyFolder:  oldFile cannot read.");
                        return false;
                    }

                    try (FileInputStream fis = new FileInputStream(child);
                         FileOutputStream fos = new FileOutputStream(targetFile + File.separator + child.getName())) {
                        // 1K的数据缓冲
                        byte[] buffer = new byte[1024];
                        int c;
                        while ((c = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, c);
                        }
                        fos.flush();
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                    return false;
                } catch (IOException ie) {
                    ie.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

}
