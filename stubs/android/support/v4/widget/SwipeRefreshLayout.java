// Stands in for android.support.v4.widget.SwipeRefreshLayout (support-v4): holds one child; a pull
// down by more than 64dp while nothing inside it is scrolled away from its top asks the listener to
// refresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;
    private final int touchSlop;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only the flag is stored here; the real layout also shows or hides its progress spinner.
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
        }
        View child = getChildAt(0);
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && child != null
                && e.getY() - startY > touchSlop && !canScrollUp(child);
    }

    /**
     * Whether the view, or a shown view inside it (the list within the child's layout), can
     * scroll up.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View child = getChildAt(0);
        float pull = Math.max(0, e.getY() - startY);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content itself moves by half the pull and no spinner appears, unlike the
                // real layout, which moves only its progress circle over content that stays put.
                child.setTranslationY(refreshing ? 0 : pull / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                if (e.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && listener != null
                        && pull > 64 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    listener.onRefresh();
                }
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
