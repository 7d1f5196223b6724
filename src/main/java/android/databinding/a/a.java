package android.databinding.a;

import android.support.annotation.RestrictTo;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Skips setText when the new value matches what the view shows, so an unchanged binding does not
 * reset the text, cursor or layout.
 */
@RestrictTo({RestrictTo.Scope.LIBRARY})
public class a {

    // Only calls setText when the new value differs from the current text. Identical references
    // are skipped at once.
    public static void a(TextView textView, CharSequence charSequence) {
        boolean z = true;
        CharSequence text = textView.getText();
        if (charSequence != text) {
            if (charSequence != null || text.length() != 0) {
                // Spanned values are compared with equals, so a change in spans alone can still
                // count as different.
                if (charSequence instanceof Spanned) {
                    if (charSequence.equals(text)) {
                        z = false;
                    }
                } else if (!a(charSequence, text)) {
                    z = false;
                }
                if (z) {
                    textView.setText(charSequence);
                }
            }
        }
    }

    // Returns true when the two sequences differ. A null and a non-null value differ, and two
    // nulls are equal.
    private static boolean a(CharSequence charSequence, CharSequence charSequence2) {
        if ((charSequence == null) != (charSequence2 == null)) {
            return true;
        }
        if (charSequence == null) {
            return false;
        }
        int length = charSequence.length();
        // The length check comes first, so the loop below never indexes past the shorter sequence.
        if (length != charSequence2.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (charSequence.charAt(i) != charSequence2.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
