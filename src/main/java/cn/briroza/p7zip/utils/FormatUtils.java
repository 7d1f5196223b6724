/*
 * Stateless helpers that turn file sizes, timestamps and media durations into display strings with
 * Chinese unit words. getSize sums file lengths recursively, and its result can be passed to
 * formatSize. formatMediaDuration builds an H:M:S string from the length of a temporary
 * MediaPlayer.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {

    /**
     * 获取文件大小
     */
    public static long getSize(File f) {
        long size = 0;
        // A folder's own length() is not counted, only the lengths of regular files at any depth
        // below it.
        if (f.isDirectory()) {
            // listFiles returns null for an unreadable directory, which then adds nothing.
            File flist[] = f.listFiles();
            for (int i = 0; flist != null && i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }


    /**
     * 数字前补0
     *
     * @param num 需要补0的数字
     * @return 补0后的数字
     */
    private static String padTwoDigits(int num) {
        // Examples: 7 gives "07", 42 gives "42", and 123 stays "123" because only values under 10
        // are padded.
        if (num >= 10) {
            return num + "";
        } else if (num < 10) {
            return "0" + num;
        }
        return null;
    }


    /**
     * 时间转换为几*前格式
     *
     * @param insertTime 时间
     * @return 几*前
     */
    public static String timeAgo(long insertTime) {
        // Elapsed whole seconds, and a year is taken as 365 days. The comparisons are strict, so
        // 60 s gives "60秒前" and 90 s gives "1分前". Future times and 0 or 1 s give "1秒前".
        long between = (System.currentTimeMillis() - insertTime) / 1000;
        long year = 60 * 60 * 24 * 365;
        long day = 60 * 60 * 24;
        long hour = 60 * 60;
        long minute = 60;
        long second = 1;
        if (between > year) {
            return ((int) (between / year)) + "年前";
        } else if (between > day) {
            return ((int) (between / day)) + "天前";
        } else if (between > hour) {
            return ((int) (between / hour)) + "小时前";
        } else if (between > minute) {
            return ((int) (between / minute)) + "分前";
        } else if (between > second) {
            return between + "秒前";
        }
        return "1秒前";
    }


    /**
     * 媒体时长格式化
     *
     * @param context 上下文
     * @param uri 媒体地址
     * @return 时长
     */
    public static String formatMediaDuration(Context context, String uri) {
        String time = null;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        // MediaPlayer.create returns null when the uri cannot be opened, and the result is then
        // "00:00:00".
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            // 释放播放器资源
            mediaPlayer.release();
            // Milliseconds are truncated to whole seconds. Example: 3725000 ms gives s = 3725, so
            // hours = 1, minuteTemp = 125, minute = 2 with 5 left, producing "01:02:05".
            int s = duration / 1000;
            if (s < 60) {
                time = "00:00:" + padTwoDigits(s);
            } else if (s >= 60 && s < 60 * 60) {
                time = "00:" + padTwoDigits(s / 60) + ":" + padTwoDigits(s % 60);
            } else if (s >= 60 * 60) {
                int hours = s / 60 / 60;
                int minuteTemp = s % (60 * 60);
                int minute = 0;
                if (minuteTemp >= 60) {
                    minute = minuteTemp / 60;
                    minuteTemp %= 60;
                } else if (minuteTemp >= 60) {
                    minuteTemp = 0;
                }
                time = padTwoDigits(hours) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(minuteTemp);
            }
        }
        return time == null ? "00:00:00" : time;
    }


    /**
     * 大小换算
     *
     * @param size 文件大小
     * @return 自适应单位文件
     */
    public static String formatSize(long size) {
        // Units step by 1024, and Locale.CHINA fixes the decimal point. Example: 1536 gives "1.50
        // K". The 1024 * 1024 * 1024 product still fits in an int.
        if (size < 1024) {
            return String.format(Locale.CHINA, "%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2f K", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2f M", size / 1024f / 1024f);
        } else {
            return String.format(Locale.CHINA, "%.2f G", size / 1024f / 1024f / 1024f);
        }
    }

    /**
     * 日期格式转换
     *
     * @param dateLong 时间戳
     * @return 转换后的日期
     */
    public static String formatDate(long dateLong) {
        // Month and day lose a leading zero, hours become 12-hour with an am/pm prefix, and
        // minutes keep theirs. Hour 13 becomes (13 + 11) % 12 + 1 = 2, shown as "pm2". Hour 12
        // gives "pm12", and hour 0 gives "am0".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINA);
        String[] times = sdf.format(dateLong).split("-");
        return String.format("%s.%s.%s %s:%s", times[0],
                // 转换月日
                times[1].startsWith("0") ? times[1].substring(1, 2) : times[1],
                times[2].startsWith("0") ? times[2].substring(1, 2) : times[2],
                // 转换时间
                Integer.valueOf(times[3]) >= 12 ? String.format("pm%s", (Integer.valueOf(times[3]) + 11) % 12 + 1) :
                        String.format("am%s", times[3].startsWith("0") ? times[3].substring(1, 2) : times[3])
                , times[4]);
    }
}
