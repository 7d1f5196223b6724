// Stands in for android.support.v7.widget.Toolbar (appcompat-v7): the platform Toolbar does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    /**
     * There is no Context-only constructor here, unlike the real class.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
