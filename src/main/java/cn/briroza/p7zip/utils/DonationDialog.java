/*
 * Offers a two-entry support menu whose actions work only if the app with package
 * "com.eg.android.AlipayGphone" is installed; otherwise a short toast says it is missing. The
 * first entry launches that app from a fixed intent URI. The second copies a code to the clipboard
 * and opens a follow-up dialog that can start the app's login activity. Whenever the app is
 * actually started, today's date as yyyy-MM-dd goes under "DonationDate" and "isDonation" is set
 * true through PreferenceUtils.
 */
package cn.briroza.p7zip.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.jiangtao.base.PreferenceUtils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DonationDialog {
    public static void showDonationDialog(Context context) {
        String[] items = {"转账（支付宝）", "搜索码（支付宝）"};
        new AlertDialog.Builder(context)
                .setTitle("支持一下")
                .setItems(items, (arg0, i) -> {
                    // Stays null only on paths that return before the toast; each path reaching
                    // the toast sets it to the not-installed or the launch-failure text.
                    String message = null;
                    boolean isInstalled = AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone");
                    if (isInstalled) {
                        switch (i) {
                            case 0:
                                message = "跳转失败";
                                try {
                                    // parseUri with URI_INTENT_SCHEME reads the target scheme and
                                    // package from the part after '#'; a URISyntaxException lands
                                    // in the empty catch, so break leads to the failure toast and
                                    // no preference is written.
                                    context.startActivity(Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2Ffkx00000example0000000%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end", Intent.URI_INTENT_SCHEME));
                                    // The date and flag are written only after startActivity has
                                    // returned.
                                    Date date = new Date(System.currentTimeMillis()); //获取当前时间
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); //格式化时间
                                    PreferenceUtils.putPreference(context, "DonationDate", formatter.format(date)); //存储时间
                                    PreferenceUtils.putPreference(context, "isDonation", true); //存储标识
                                    // Returning here skips the toast, which is reached only on
                                    // failure.
                                    return;
                                } catch (URISyntaxException e) {
                                }
                                break;
                            case 1:
                                // The code is copied before the dialog appears, so it is already
                                // on the clipboard when the user opens the app.
                                ClipboardUtils.copyToClipboard(context, "123456789");
                                showSearchCodeDialog(context);
                                return;
                            default:
                                return;
                        }
                    } else {
                        message = "未安装支付宝";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                })
                .create()
                .show();
    }

    /**
     * Second step of the menu's second entry; only the positive button has a handler, and nothing
     * is recorded unless it launches the app.
     */
    private static void showSearchCodeDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("搜索码")
                .setMessage("打开支付宝首页搜“123456789”领红包，领到大红包的小伙伴赶紧使用哦！")
                .setPositiveButton("打开", (dialog, which) -> {
                    // Installation is checked again at tap time rather than reusing the result
                    // from the menu.
                    if (AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin"));
                        context.startActivity(intent);

                        Date date = new Date(System.currentTimeMillis()); //获取当前时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); //格式化时间
                        PreferenceUtils.putPreference(context, "DonationDate", formatter.format(date)); //存储时间
                        PreferenceUtils.putPreference(context, "isDonation", true); //存储标识
                    } else {
                        String message = "未安装支付宝";
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                })
                .create()
                .show();
    }
}
