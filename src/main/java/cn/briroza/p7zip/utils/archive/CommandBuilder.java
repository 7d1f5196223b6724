/*
 * Builds 7-Zip command strings for compressing and extracting and runs them through
 * P7Zip.executeCommand on a new thread. When the command ends, the main thread shows a success or
 * failure toast and broadcasts a refresh for the folder that changed: the archive's parent after
 * compressing, the output folder after extracting. Callers return at once, and the work finishes
 * later.
 */
package cn.briroza.p7zip.utils.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import p7zip.P7Zip;

/**
 * 生成 7-Zip 命令并在后台执行，结束后提示结果并通知列表刷新
 */
public class CommandBuilder {

    /**
     * 压缩，格式由压缩包扩展名决定（.zip 为 zip，其余为 7z）
     */
    public static void compress(Context context, String archivePath, List<File> files) {
        compressWithPassword(context, archivePath, null, files);
    }

    /**
     * 带密码压缩
     */
    public static void compressWithPassword(Context context, String archivePath, String password, List<File> files) {
        StringBuilder cmd = new StringBuilder("7z a ");
        // The case is ignored when choosing the format: "a.ZIP" gives -tzip, and "a.tar" gives
        // -t7z.
        cmd.append(archivePath.toLowerCase(Locale.ROOT).endsWith(".zip") ? "-tzip " : "-t7z ");
        cmd.append(quote(archivePath));
        for (File file : files) {
            cmd.append(' ').append(quote(file.getAbsolutePath()));
        }
        if (password != null) {
            // The -p switch and the password are quoted together as one token.
            cmd.append(' ').append(quote("-p" + password));
        }
        // getAbsoluteFile comes before getParent so that a bare name such as "a.7z" still yields a
        // parent folder.
        run(context, cmd.toString(), new File(archivePath).getAbsoluteFile().getParent(), "压缩成功", "压缩失败");
    }

    /**
     * 解压到 outDir，同名文件直接覆盖
     */
    public static void extract(Context context, String archivePath, String outDir) {
        // -aoa makes 7z overwrite existing files without asking; -o and the folder form one token
        // with no space between them.
        String cmd = "7z x " + quote(archivePath) + " -aoa " + quote("-o" + outDir);
        run(context, cmd, new File(outDir).getAbsolutePath(), "解压成功", "解压失败");
    }

    /**
     * 路径可能含空格，用双引号括起
     */
    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    /**
     * 后台执行命令，结束后在主线程提示并广播 dirPath 所在列表刷新
     */
    private static void run(Context context, String cmd, String dirPath, String success, String failure) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Exit code 0 counts as success, and any other code counts as failure.
            int ret = P7Zip.executeCommand(cmd);
            handler.post(() -> {
                Toast.makeText(context, ret == 0 ? success : failure, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                intent.putExtra("dirPath", dirPath);
                context.sendBroadcast(intent);
            });
        }).start();
    }
}
