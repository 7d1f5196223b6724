/*
 * Measures an ImageView whose height is the available width times 0.618.
 */
package cn.briroza.p7zip.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GoldenSectionView extends ImageView {
    public GoldenSectionView(Context context) {
        super(context);
    }

    public GoldenSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldenSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height spec reuses the width spec's mode: an EXACTLY width of 1000 px becomes an EXACTLY
     * height of 618 px, and an AT_MOST width caps the height at 618. The int cast drops any
     * fraction.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height is the width scaled by the golden ratio
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.618);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
    }
}
