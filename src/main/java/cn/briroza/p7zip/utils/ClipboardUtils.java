/*
 * Puts text on the system clipboard as plain-text ClipData.
 */
package cn.briroza.p7zip.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板的操作方法
 */
public class ClipboardUtils {
	/**
	 * 复制到剪贴板
	 */
	public static void copyToClipboard(Context context, String content) {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is fixed; if the clipboard service is unavailable, nothing is copied and
		// no error is raised.
		ClipData clipData = ClipData.newPlainText("label", content);
		if (clipboardManager != null) {
			clipboardManager.setPrimaryClip(clipData);
		}
	}
}
