// Stands in for android.support.design.widget.NavigationView (design): a scrolling drawer panel
// with the header layout (app:headerLayout) on top and a row for each visible item of its menu
// (app:menu); a tap on a row tells the OnNavigationItemSelectedListener.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briroza.p7zip.R;

public class NavigationView extends ScrollView {
    private final LinearLayout list;
    private final Menu menu;
    private final float dp;
    private OnNavigationItemSelectedListener listener;
    private final Runnable refresh = this::refreshRows;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int header = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        PopupMenu popup = new PopupMenu(context, this);
        popup.inflate(a.getResourceId(R.styleable.NavigationView_menu, 0));
        a.recycle();
        if (header != 0) {
            list.addView(LayoutInflater.from(context).inflate(header, list, false));
        }
        menu = popup.getMenu();
        addRows(menu);
        refreshRows();
    }

    /**
     * One row per item; an item with a submenu is a section title followed by its items' rows.
     */
    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setBounds(0, 0, px(24), px(24));
            }
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setCompoundDrawablePadding(px(32));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(px(48));
            row.setPadding(px(16), 0, px(16), 0);
            row.setTag(item);
            list.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (item.hasSubMenu()) {
                addRows(item.getSubMenu());
            } else {
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        // The returned value is ignored here; the design view marks the item
                        // checked when it is true.
                        listener.onNavigationItemSelected(item);
                    }
                });
            }
        }
    }

    /**
     * Shows the rows of the visible items only.
     */
    private void refreshRows() {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof MenuItem) {
                row.setVisibility(((MenuItem) row.getTag()).isVisible() ? VISIBLE : GONE);
            }
        }
    }

    private int px(int dips) {
        return (int) (dips * dp);
    }

    /**
     * Counts menu rows too, so an index past the headers gives a row, where the design view gives
     * null.
     */
    public View getHeaderView(int index) {
        return list.getChildAt(index);
    }

    /**
     * The rows follow the items' visibility once the caller is done changing it.
     */
    public Menu getMenu() {
        removeCallbacks(refresh);
        post(refresh);
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && list != null) {
            refreshRows();
        }
    }

    /**
     * As wide as the drawer allows, at most 280dp, unless the layout fixes the width.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) {
            widthSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthSpec), px(280)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
