// Stands in for android.support.v7.widget.SwitchCompat (appcompat-v7): the platform Switch does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchCompat extends android.widget.Switch {
    /**
     * There is no Context-only constructor here, unlike the real class.
     */
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
