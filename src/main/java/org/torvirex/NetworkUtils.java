package org.torvirex;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络工具类
 */
public class NetworkUtils {
    /**
     * Wi-Fi 整型 IP 转地址
     *
     * @param ip WifiInfo.getIpAddress() 的值，低字节在前
     * @return 对应的地址
     */
    public static InetAddress intToAddress(int ip) {
        // The low byte comes first: 0x0501A8C0 gives 192.168.1.5. The byte casts keep the low 8
        // bits of each shift.
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // 四个字节的地址不会出现
            return null;
        }
    }
}
