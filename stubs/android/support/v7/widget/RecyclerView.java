// Stands in for android.support.v7.widget.RecyclerView (recyclerview-v7): a scrolling list that
// keeps one ViewHolder per adapter row as a real child view, laid out by its layout manager as a
// vertical or horizontal list or as a grid, and scrolled by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layout = new LinearLayoutManager(getContext());
    /**
     * One holder per adapter row, all kept as children, unlike the real view, which creates
     * holders only for rows on screen and recycles them.
     */
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int content, crossExtent, cell, state, pending = -1;
    private float last;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        holders.clear();
        removeAllViews();
        // Bound later, as the real view binds at layout: listeners set on the adapter after this
        // call are then in place.
        post(() -> update(0, Integer.MAX_VALUE));
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        pending = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        // Jumps straight to the row without animation in this stub, unlike the real view.
        scrollToPosition(position);
    }

    /**
     * Binds the rows from..to-1 again (a row whose view type changed gets a new holder), adds rows
     * the adapter gained and drops those it lost.
     */
    @SuppressWarnings("unchecked")
    private void update(int from, int to) {
        int n = adapter.getItemCount();
        for (int i = Math.min(from, holders.size()); i < Math.min(to, n); i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder h = i < holders.size() ? holders.get(i) : null;
            if (h == null || h.type != type) {
                if (h != null) {
                    removeViewAt(i);
                    holders.remove(i);
                }
                h = adapter.onCreateViewHolder(this, type);
                h.type = type;
                holders.add(i, h);
                addView(h.itemView, i);
            }
            h.position = i;
            adapter.onBindViewHolder(h, i);
        }
        while (holders.size() > n) {
            holders.remove(n).position = -1;
            removeViewAt(n);
        }
        requestLayout();
    }

    private boolean vertical() {
        return layout.orientation == LinearLayout.VERTICAL;
    }

    private Rect offsets(View child) {
        Rect sum = new Rect(), r = new Rect();
        for (ItemDecoration d : decorations) {
            r.setEmpty();
            d.getItemOffsets(r, child, this);
            sum.set(sum.left + r.left, sum.top + r.top, sum.right + r.right, sum.bottom + r.bottom);
        }
        return sum;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean v = vertical();
        int crossSpec = v ? widthSpec : heightSpec;
        int crossPad = v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        cell = (MeasureSpec.getSize(crossSpec) - crossPad) / layout.spans;
        if (layout.spans > 1) {
            crossSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            crossPad = 0;
        }
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            Rect d = offsets(c);
            int h = lp.leftMargin + lp.rightMargin + d.left + d.right;
            int w = lp.topMargin + lp.bottomMargin + d.top + d.bottom;
            c.measure(getChildMeasureSpec(v ? crossSpec : free, (v ? crossPad : 0) + h, lp.width),
                    getChildMeasureSpec(v ? free : crossSpec, (v ? 0 : crossPad) + w, lp.height));
        }
        content = walk(false);
        setMeasuredDimension(
                resolveSize((v ? crossExtent : content) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((v ? content : crossExtent) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    /**
     * Places the rows line after line (spans of them side by side in a grid); returns the length
     * of the content along the scrolling axis and keeps its width across it in crossExtent.
     */
    private int walk(boolean lay) {
        boolean v = vertical();
        int pos = 0, line = 0;
        crossExtent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            Rect d = offsets(c);
            int l = lp.leftMargin + d.left, t = lp.topMargin + d.top;
            int w = l + c.getMeasuredWidth() + lp.rightMargin + d.right;
            int h = t + c.getMeasuredHeight() + lp.bottomMargin + d.bottom;
            int col = i % layout.spans, x = col * cell;
            if (col == 0) {
                pos += line;
                line = 0;
            }
            int left = getPaddingLeft() + l + (v ? x : pos), top = getPaddingTop() + t + (v ? pos : x);
            if (lay) {
                c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            }
            line = Math.max(line, v ? h : w);
            crossExtent = Math.max(crossExtent, x + (v ? w : h));
        }
        return pos + line;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        walk(true);
        boolean v = vertical();
        int at = v ? getScrollY() : getScrollX();
        if (pending >= 0 && pending < getChildCount()) {
            at = v ? getChildAt(pending).getTop() - getPaddingTop() : getChildAt(pending).getLeft() - getPaddingLeft();
        }
        pending = -1;
        moveTo(at);
    }

    /**
     * Scrolls to the given offset along the list's axis, kept inside the content.
     */
    private void moveTo(int at) {
        boolean v = vertical();
        int max = v ? content + getPaddingTop() + getPaddingBottom() - getHeight()
                : content + getPaddingLeft() + getPaddingRight() - getWidth();
        at = Math.max(0, Math.min(at, max));
        int old = v ? getScrollY() : getScrollX();
        if (at == old) {
            return;
        }
        scrollTo(v ? 0 : at, v ? at : 0);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrolled(this, v ? 0 : at - old, v ? at - old : 0);
        }
    }

    private void setScrollState(int newState) {
        if (state != newState) {
            state = newState;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float p = vertical() ? e.getY() : e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            last = p;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(p - last) > touchSlop) {
            last = p;
            setScrollState(SCROLL_STATE_DRAGGING);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float p = vertical() ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                moveTo((vertical() ? getScrollY() : getScrollX()) + (int) (last - p));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolling stops on release: there is no fling and no settling state in this
                // stub, unlike the real view.
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        last = p;
        return true;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? Math.max(getHeight(), content + getPaddingTop() + getPaddingBottom())
                : super.computeVerticalScrollRange();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // onDraw runs after the children here, so decorations paint over the rows; the real view
        // calls it before them and calls onDrawOver after.
        for (ItemDecoration d : decorations) {
            d.onDraw(canvas, this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            changed(0, Integer.MAX_VALUE);
        }

        public final void notifyItemChanged(int position) {
            changed(position, position + 1);
        }

        public final void notifyItemInserted(int position) {
            // Rebinds all rows with no animation in this stub, unlike the real view, which
            // animates the insertion or removal.
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        private void changed(int from, int to) {
            RecyclerView v = view;
            // As in the real view, the rows are read again at the next pass, not at once.
            if (v != null && v.adapter == this) {
                v.post(() -> v.update(from, to));
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1, type;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return type;
        }
    }

    /**
     * Says how the rows are placed: orientation, and how many side by side.
     */
    public abstract static class LayoutManager {
        int orientation = LinearLayout.VERTICAL;
        int spans = 1;
    }

    /**
     * Space kept around each row, and drawing over the list.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
