// Stands in for android.support.v7.widget.DividerItemDecoration (recyclerview-v7): a thin line
// after each row of a RecyclerView (under it for VERTICAL, beside it otherwise).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int orientation;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // A fixed one-pixel line in this colour, unlike the real decoration, which draws the
        // theme's listDivider drawable at its own size.
        paint.setColor(0x1f000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.bottom = 1;
        } else {
            outRect.right = 1;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                c.drawRect(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom() + 1, paint);
            } else {
                c.drawRect(v.getRight(), v.getTop(), v.getRight() + 1, v.getBottom(), paint);
            }
        }
    }
}
