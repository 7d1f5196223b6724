/*
 * Changes a RecyclerView's vertical scrollbar so that its thumb is one unit tall and its offset is
 * rescaled to cover the whole scroll range.
 */
package cn.briroza.p7zip.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FileListRecycleView extends RecyclerView {
    public FileListRecycleView(@NonNull Context context) {
        super(context);
    }

    public FileListRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileListRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 1;
    }

    /**
     * Maps the real offset onto 0..range so the tiny thumb reaches the bottom: with range 1000 and
     * real extent 400, offset 300 gives 1000*300/600 = 500, and offset 600 gives 1000. When range
     * equals extent nothing scrolls, so 0 is returned and division by zero is avoided.
     */
    @Override
    public int computeVerticalScrollOffset() {
        int range = super.computeVerticalScrollRange();
        int extent = super.computeVerticalScrollExtent();
        int temp = range - extent;
        if (temp == 0) {
            return 0;
        } else {
            return (int) (range * 1.0f * super.computeVerticalScrollOffset() / temp);
        }
    }
}
