/*
 * Decides whether a file or folder on external storage counts as junk. Most rules are exact
 * absolute-path matches, and the rest look at file name, extension, size or location. The path
 * tables are static. Fixed WeChat folders are added at class load, while init adds per-account
 * WeChat folders and each non-system app's Android/data cache folder, so matches against those
 * need init to have run first. isJunk ORs every rule together, and FileScanTask uses it to decide
 * which folders not to enter. Many rules compare against the literal /storage/emulated/0 prefix
 * rather than storageRoot.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JunkFileFilter {
    /**
     * Evaluated once when the class loads, and the table paths are built from it.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String androidDataDir = storageRoot + "/Android/data";
    private static final String qqDataDir = storageRoot + "/Android/data/con.tencent.mobileqq";
    private static final String qqDir = storageRoot + "/tencent/MobileQQ";
    private static final String wechatDataDir = storageRoot + "/Android/data/con.tencent.mm";
    private static final String wechatDir = storageRoot + "/tencent/MicroMsg";

    /**
     * Filled by loadInstalledAppCaches. Keys are <root>/Android/data/<package>/cache and values
     * are app labels. Running init again overwrites the same keys.
     */
    private static Map<String, String> appCacheLabels = new HashMap<>();
    // get whitelist
    public static final Set<String> whitelist = new HashSet<String>() {{
        add(wechatDir + "/Download/");
        add(wechatDir + "/WeiXin");
    }};

    /**
     * Keys are compared by exact string equality with getAbsolutePath, so a folder entry matches
     * that folder only, not files inside it.
     */
    private static Map<String, String> cacheLabels = new HashMap<String, String>() {{
        put(wechatDir + "/.tmp", "微信临时文件");
        put(wechatDir + "/browser", "微信内置浏览器缓存");
        put(wechatDir + "/card", "微信卡包缓存");
        put(wechatDir + "/CDNTemp", "微信临时CDN文件");
        put(wechatDir + "/CheckResUpdate", "微信更新缓存");
        put(wechatDir + "/crash", "微信崩溃日志");
        put(wechatDir + "/diskcache", "微信缓存");
        put(wechatDir + "/Download", "微信下载文件");
        put(wechatDir + "/FailMsgFileCache", "微信失败消息缓存");
        put(wechatDir + "/Game", "微信游戏目录");
        put(wechatDir + "/Handler", "微信日志");
        put(wechatDir + "/sns_ad_landingpages", "微信朋友圈广告");
        put(wechatDir + "/vproxy", "微信公众号视频缓存");
        put(wechatDir + "/vusericon", "微信标星用户头像");
        put(wechatDir + "/wallet", "微信钱包缓存");
        put(wechatDir + "/WebNetFile", "微信网络文件缓存");
        put(wechatDir + "/WeiXin", "微信接收的图片");
        put(wechatDir + "/wxacache", "微信小程序头像缓存");
        put(wechatDir + "/xlog", "微信监控日志文件");
    }};

    /**
     * Both steps write to static, unsynchronized HashMaps, so it should finish before any scan
     * thread calls isJunk. Nothing prevents calling it more than once.
     */
    public static void init(Context context) {
        scanWechatAccounts();
        loadInstalledAppCaches(context);
    }

    public static boolean isJunk(File fileToCheck) {
        // The rules are evaluated in this order and stop at the first match. isLargeFile and
        // isEmptyFile use length(), which is 0 for a path that does not exist, so such a path
        // counts as junk.
        return (isAppCacheDir(fileToCheck) ||
                isKnownCacheDir(fileToCheck) ||
                isSystemJunk(fileToCheck) ||
                isSdkLogFile(fileToCheck) ||
                isDownloadFile(fileToCheck) ||
                isThumbnailDir(fileToCheck) ||
                isApkFile(fileToCheck) ||
                isLargeFile(fileToCheck) ||
                isEmptyFile(fileToCheck));
    }

    private static void scanWechatAccounts() {
        File accountDir = new File(wechatDir);
        if (accountDir.exists()) {
            // list() returns null when the folder cannot be read, and no account is added then.
            String[] accounts = accountDir.list();
            if (accounts == null) {
                return;
            }
            for (String account : accounts) {
                // Names exactly 32 characters long get their fixed subfolders registered, and
                // names 49 characters long are registered as a whole folder. Other names are
                // skipped.
                if (account.length() == 32) {
                    String accountPath = wechatDir + File.separator + account;
                    // push and set cache
                    cacheLabels.put(accountPath + "/attachment", "微信附件");
                    cacheLabels.put(accountPath + "/avatar", "微信头像");
                    cacheLabels.put(accountPath + "/bizimg", "微信聊天图片");
                    cacheLabels.put(accountPath + "/bizmsg", "微信聊天消息");
                    cacheLabels.put(accountPath + "/emoji", "微信表情");
                    cacheLabels.put(accountPath + "/favorite", "微信收藏");
                    cacheLabels.put(accountPath + "/image", "微信保存的图片");
                    cacheLabels.put(accountPath + "/image2", "微信缓存的图片");
                    cacheLabels.put(accountPath + "/locallog", "微信本地日志");
                    cacheLabels.put(accountPath + "/logcat", "微信缓存");
                    cacheLabels.put(accountPath + "/mailapp", "微信缓存");
                    cacheLabels.put(accountPath + "/msgsynchronize", "微信缓存");
                    cacheLabels.put(accountPath + "/music", "微信音乐缓存");
                    cacheLabels.put(accountPath + "/oneday", "微信缓存");
                    cacheLabels.put(accountPath + "/openapi", "微信缓存");
                    cacheLabels.put(accountPath + "/openi", "微信缓存");
                    cacheLabels.put(accountPath + "/package", "微信缓存");
                    cacheLabels.put(accountPath + "/recbiz", "微信缓存");
                    cacheLabels.put(accountPath + "/record", "微信转发消息");
                    cacheLabels.put(accountPath + "/sfs", "微信缓存");
                    cacheLabels.put(accountPath + "/sns", "微信朋友圈缓存");
                    cacheLabels.put(accountPath + "/video", "微信接收的视频");
                    cacheLabels.put(accountPath + "/voice2", "微信语音消息");
                    cacheLabels.put(accountPath + "/wenote", "微信笔记");
                    // push whitelist
                    whitelist.add(accountPath + "/image");
                    whitelist.add(accountPath + "/video");
                    whitelist.add(accountPath + "/voice2");
                } else if (account.length() == 49) {
                    String accountPath = wechatDir + File.separator + account;
                    // push and set cache
                    cacheLabels.put(accountPath, "微信临时数据");
                }
            }
        }
    }

    private static void loadInstalledAppCaches(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PackageInfo> userPackages = new ArrayList<>();
        for (PackageInfo info : packages) {
            // FLAG_SYSTEM excludes preinstalled apps, including updated ones, which keep the flag.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userPackages.add(info);
            }
        }
        for (PackageInfo packageInfo : userPackages) {
            // loadLabel loads each app's label resource, so init takes longer as more apps are
            // installed.
            appCacheLabels.put(androidDataDir + File.separator + packageInfo.packageName + "/cache",
                    packageInfo.applicationInfo.loadLabel(packageManager).toString());
        }
    }

    public static boolean isKnownCacheDir(File fileToCheck) {
        return cacheLabels.keySet().contains(fileToCheck.getAbsolutePath());
    }

    public static boolean isEmptyFile(File fileToCheck) {
        // True for empty files and for missing paths. For a folder the result depends on what the
        // platform reports as its length.
        return fileToCheck.length() == 0;
    }

    public static boolean isAppCacheDir(File fileToCheck) {
        // if appCacheLabels contains path
        return appCacheLabels.keySet().contains(fileToCheck.getAbsolutePath());
    }

    public static boolean isLargeFile(File fileToCheck) {
        // Strictly more than 10 * 1024 * 1024 = 10485760 bytes.
        return fileToCheck.length() > 10 * 1024 * 1024;
    }

    public static boolean isApkFile(File fileToCheck) {
        String path = fileToCheck.getAbsolutePath();
        // The test is case-sensitive, and it looks at everything after the last dot. "/a/b.apk"
        // and "/a/b.apk1" both match. "/x.apk/file" also matches, because the last dot lies in the
        // folder name and the rest, ".apk/file", contains ".apk".
        return fileToCheck.isFile() && path.contains(".") && path.substring(path.lastIndexOf(".")).contains(".apk");
    }

    public static boolean isThumbnailDir(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/DCIM/.thumbnails");
    }

    public static boolean isDownloadFile(File fileToCheck) {
        // This is a substring test, so any file at any depth under that folder matches, and so do
        // files under folders such as /storage/emulated/0/Downloads.
        return fileToCheck.isFile() && fileToCheck.getAbsolutePath().contains("/storage/emulated/0/Download");
    }

    public static boolean isSystemJunk(File fileToCheck) {
        // Every rule here is an exact path match except isSdkLogFile, which also matches by file
        // name.
        return isSystemTmp(fileToCheck) ||
                isDataStorage(fileToCheck) ||
                isTaobaoDp(fileToCheck) ||
                isLibDir(fileToCheck) ||
                isWtlogin(fileToCheck) ||
                isUtSystemConfig(fileToCheck) ||
                isMipushDir(fileToCheck) ||
                isMiuiDebugLog(fileToCheck) ||
                isMsfLogs(fileToCheck) ||
                isWandoujiaConfig(fileToCheck) ||
                isSdkLogFile(fileToCheck) ||
                isBaiduTempData(fileToCheck) ||
                isImgCacheDir(fileToCheck) ||
                isMtaDir(fileToCheck);
    }

    public static boolean isSystemTmp(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/system/tmp");
    }

    public static boolean isDataStorage(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/.DataStorage");
    }

    public static boolean isTaobaoDp(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/.com.taobao.dp");
    }

    public static boolean isLibDir(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/lib");
    }

    public static boolean isWtlogin(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/tencent/wtlogin");
    }

    public static boolean isUtSystemConfig(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/.UTSystemConfig");
    }

    public static boolean isMipushDir(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/mipush");
    }

    public static boolean isMiuiDebugLog(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/MIUI/debug_log");
    }

    public static boolean isMsfLogs(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/tencent/msflogs");
    }

    public static boolean isMtaDir(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/tencent/mta");
    }

    public static boolean isWandoujiaConfig(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/wandoujia/.config");
    }

    public static boolean isSdkLogFile(File fileToCheck) {
        String path = fileToCheck.getAbsolutePath();
        String name = fileToCheck.getName();
        // The name rules apply at any location, and the ".log" suffix check is case-sensitive.
        return path.equals("/storage/emulated/0/tencent/OpenSDK") ||
                path.equals("/storage/emulated/0/tencent/pddata") ||
                path.equals("/storage/emulated/0/tencent/ar_model") ||
                path.equals("/storage/emulated/0/tencent/ar_feature") ||
                name.equals("tbslog.txt") ||
                name.equals("log1.txt") ||
                name.equals("mate.txt") ||
                name.endsWith(".log");
    }

    public static boolean isBaiduTempData(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/baidu/tempdata");
    }

    public static boolean isImgCacheDir(File fileToCheck) {
        return fileToCheck.getAbsolutePath().equals("/storage/emulated/0/Sdk/ImgCach");
    }

}
