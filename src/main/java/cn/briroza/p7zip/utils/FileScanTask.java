/*
 * Walks a directory tree on a background thread and reports to a Handler with Message codes: 3
 * before the scan, 1 if the start path is missing, 2 with each visited path in obj, and 0 when the
 * task ends. onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and only post
 * messages. doInBackground starts the recursion in scanDirectory, which feeds every path through
 * publishProgress. Subdirectories that JunkFileFilter marks as junk are reported but not entered.
 */
package cn.briroza.p7zip.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 文件扫描类
 */
public class FileScanTask extends AsyncTask<String, String, String> {
    private Handler handler;

    public FileScanTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * 扫描开始前通知
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Message message = new Message();
        // 3: 扫描开始
        message.what = 3;
        handler.sendMessage(message);
    }

    /**
     * A directory's path is published twice: once as a child of its parent and again when it is
     * entered. Cancellation is checked only on entry, so after cancel the current listing still
     * publishes its remaining children, and each subdirectory returns right after its own report.
     */
    private void scanDirectory(File dir) {
        publishProgress(dir.getAbsolutePath());
        if (isCancelled()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                publishProgress(file.getAbsolutePath());
                if (file.isDirectory()) {
                    // A junk subdirectory is reported but not entered.
                    if (!JunkFileFilter.isJunk(file)) {
                        scanDirectory(file);
                    }
                }
            }
        }
    }

    /**
     * @param strings 文件夹路径数组
     */
    @Override
    protected String doInBackground(String... strings) {
        // Only the first path is used, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String path = strings[0];
        File startFile = new File(path);
        if (!startFile.exists()) {
            Message message = new Message();
            // 1: 起始路径不存在
            message.what = 1;
            handler.sendMessage(message);
            // Returning normally still runs onPostExecute, so a missing path posts code 1 and then
            // code 0.
            return null;
        }
        long start = System.currentTimeMillis();
        scanDirectory(startFile);
        // Prints the scan time in milliseconds to stdout.
        System.out.println(System.currentTimeMillis() - start);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Message message = new Message();
        // 0: 扫描完成
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        String path = values[0];
        Message message = new Message();
        // 2: 正在扫描
        message.what = 2;
        message.obj = path;
        handler.sendMessage(message);
    }
}
