// Stands in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7): lays a
// RecyclerView's rows one after another, down (VERTICAL, the default) or across (HORIZONTAL).
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Any value is kept here; the real method rejects others with IllegalArgumentException.
        this.orientation = orientation;
    }
}
