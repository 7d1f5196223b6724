// Stands in for android.support.v4.view.ViewPager (support-v4): keeps the pages of its adapter
// within the offscreen limit of the current one and shows only the current page's view.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int current, limit = 1;
    private final SparseArray<Object> pages = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        current = item;
        populate();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        this.limit = Math.max(1, limit);
        if (adapter != null) {
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Drops the pages that left the offscreen limit, creates those that entered it, then shows
     * the current page's view and hides the others.
     */
    void populate() {
        int n = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int p = pages.keyAt(i);
            if (p >= n || Math.abs(p - current) > limit) {
                adapter.destroyItem(this, p, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int p = Math.max(0, current - limit); p <= current + limit && p < n; p++) {
            if (pages.indexOfKey(p) < 0) {
                pages.put(p, adapter.instantiateItem(this, p));
            }
        }
        if (n > 0) {
            adapter.setPrimaryItem(this, current, pages.get(current));
        }
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            show(getChildAt(i));
        }
    }

    private void show(View child) {
        Object page = pages.get(current);
        child.setVisibility(page != null && adapter.isViewFromObject(child, page) ? VISIBLE : GONE);
    }

    /**
     * A page's view may arrive after populate (its fragment is added by a later transaction).
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            show(child);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
