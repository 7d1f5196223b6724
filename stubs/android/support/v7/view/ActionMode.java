// Stands in for android.support.v7.view.ActionMode (appcompat-v7): the contextual action bar started by
// AppCompatActivity.startSupportActionMode, which carries it on the platform's action mode.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Unlike the real class, there is no getMenu or setSubtitle.
 */
public abstract class ActionMode {
    public abstract void setTitle(CharSequence title);

    /** Runs the callback's onPrepareActionMode again. */
    public abstract void invalidate();

    /** Ends the mode; the callback's onDestroyActionMode runs. */
    public abstract void finish();

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
