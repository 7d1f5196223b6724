// Stands in for android.support.design.widget.TextInputLayout (design): holds an EditText and
// shows an error message under it.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private TextView error;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the message under the field; null clears it.
     */
    public void setError(CharSequence message) {
        if (error == null) {
            error = new TextView(getContext());
            error.setTextColor(Color.RED);
            error.setTextSize(12);
            addView(error);
        }
        error.setText(message);
        error.setVisibility(message == null ? GONE : VISIBLE);
    }
}
