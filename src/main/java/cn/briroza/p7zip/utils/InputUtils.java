/*
 * Gives focus to an EditText, making it focusable first, and asks the input method to show the
 * soft keyboard for it.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具类||辅助类
 */
public class InputUtils {
    /**
     * 显示键盘
     *
     * @param context 上下文
     * @param editText 要显示键盘的输入框
     */
    public static void showKeyboard(Context context, EditText editText) {
        // A null EditText is ignored, but context is used without a check.
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 passes neither the SHOW_IMPLICIT nor the SHOW_FORCED hint.
        imm.showSoftInput(editText, 0);
    }


}
