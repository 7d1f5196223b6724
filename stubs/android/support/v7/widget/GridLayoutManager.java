// Stands in for android.support.v7.widget.GridLayoutManager (recyclerview-v7): lays a
// RecyclerView's rows out spanCount to a line, in columns of equal width.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A count below 1 is clamped here; the real class throws.
        spans = Math.max(1, spanCount);
    }
}
