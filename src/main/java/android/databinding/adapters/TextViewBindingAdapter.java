/*
 * Pushes a bound CharSequence into a TextView only when it differs from what the view already
 * shows, so redundant setText calls are skipped; non-Spanned values are compared character by
 * character through haveContentsChanged.
 */
package android.databinding.adapters;

import android.support.annotation.RestrictTo;
import android.text.Spanned;
import android.widget.TextView;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        boolean changed = true;
        CharSequence oldText = view.getText();
        if (text != oldText) {
            // A null value over a view that already shows empty text counts as no change, so the
            // view is left alone.
            if (text != null || oldText.length() != 0) {
                if (text instanceof Spanned) {
                    if (text.equals(oldText)) {
                        changed = false;
                    }
                } else if (!haveContentsChanged(text, oldText)) {
                    changed = false;
                }
                if (changed) {
                    view.setText(text);
                }
            }
        }
    }

    private static boolean haveContentsChanged(CharSequence str1, CharSequence str2) {
        if ((str1 == null) != (str2 == null)) {
            return true;
        }
        if (str1 == null) {
            return false;
        }
        int length = str1.length();
        if (length != str2.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
