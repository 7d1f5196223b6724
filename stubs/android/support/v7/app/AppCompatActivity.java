// Stands in for android.support.v7.app.AppCompatActivity (appcompat-v7): the platform Activity with the
// support fragment manager, the toolbar as its action bar and the support action mode.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class AppCompatActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** Started on the platform's action mode; null if the window refuses it. */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        PlatformMode mode = new PlatformMode(callback);
        return startActionMode(mode) == null ? null : mode;
    }

    /**
     * Only resume, pause and destroy reach the fragments here; the support activity also passes on
     * create, start and stop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        fragmentManager.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchDestroy();
        super.onDestroy();
    }

    private static final class PlatformMode extends ActionMode implements android.view.ActionMode.Callback {
        private final Callback callback;
        private android.view.ActionMode mode;

        PlatformMode(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void setTitle(CharSequence title) {
            mode.setTitle(title);
        }

        @Override
        public void invalidate() {
            mode.invalidate();
        }

        @Override
        public void finish() {
            mode.finish();
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            this.mode = mode;
            return callback.onCreateActionMode(this, menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(this, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(this, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            callback.onDestroyActionMode(this);
        }
    }
}
