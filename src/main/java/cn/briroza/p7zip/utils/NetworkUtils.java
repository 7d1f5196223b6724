/*
 * Returns the type constant of the active connected network, or -1 when there is none.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {
    /**
     * 获取网络状态
     *
     * @param context 上下文
     * @return 在线状态 -1未连接或数据未连接，0数据链接中， 1wifi连接中
     */
    public static int getNetworkType(Context context) {
        // A null service and a null or disconnected active network both lead to -1.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            // 获取活动网络信息
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // getType gives ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1) as the doc describes,
        // and other types such as ethernet return other values.
        if (networkInfo != null && networkInfo.isConnected()) {
            // 网络可用,返回连接类型
            return networkInfo.getType();
        }
        return -1;
    }
}
