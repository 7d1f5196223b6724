// Stands in for android.support.v7.widget.SearchView (appcompat-v7): the platform SearchView does
// the work, its OnQueryTextListener and OnCloseListener included. Built by the menu inflater from
// android:actionViewClass, which calls the (Context) constructor.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    /**
     * There is no AttributeSet constructor, unlike the real class, so layout XML can't inflate it.
     */
    public SearchView(Context context) {
        super(context);
    }
}
