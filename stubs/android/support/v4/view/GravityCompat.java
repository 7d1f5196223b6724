// Stands in for android.support.v4.view.GravityCompat (support-v4): the platform's Gravity.START.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
