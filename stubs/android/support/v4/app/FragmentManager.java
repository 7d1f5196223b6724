// Stands in for android.support.v4.app.FragmentManager (support-v4): adds fragments into containers found
// by id in the activity's window (or in the parent fragment's view), keeps the back stack, and passes the
// host's resume and destroy on to the fragments.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final AppCompatActivity activity;
    private final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable executor = this::executePendingTransactions;
    private boolean resumed;

    /** parent is null for an activity's own manager. */
    public FragmentManager(AppCompatActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragments, in the order added. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added) {
            if (tag != null && tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        return any;
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).undo();
        return true;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(executor);
    }

    void addNow(Fragment f, int containerViewId, String tag) {
        f.activity = activity;
        f.parentFragment = parent;
        f.tag = tag;
        f.added = true;
        f.hidden = false;
        added.add(f);
        f.onAttach(activity);
        f.onCreate(null);
        ViewGroup container = (ViewGroup) (parent == null
                ? activity.findViewById(containerViewId) : parent.view.findViewById(containerViewId));
        f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
        if (f.view != null) {
            container.addView(f.view);
        }
        if (resumed) {
            resume(f);
        }
    }

    void removeNow(Fragment f) {
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        added.remove(f);
        destroy(f);
    }

    void setHidden(Fragment f, boolean hidden) {
        f.hidden = hidden;
        if (f.view != null) {
            f.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void resume(Fragment f) {
        f.onResume();
        f.getChildFragmentManager().dispatchResume();
    }

    private void destroy(Fragment f) {
        if (f.childManager != null) {
            f.childManager.dispatchDestroy();
            f.childManager = null;
        }
        f.onDestroyView();
        f.view = null;
        f.onDetach();
        f.added = false;
        f.activity = null;
        f.parentFragment = null;
    }

    /** Called by the host when it resumes. */
    public void dispatchResume() {
        resumed = true;
        for (Fragment f : getFragments()) {
            resume(f);
        }
    }

    /** Called by the host when it pauses. */
    public void dispatchPause() {
        resumed = false;
        for (Fragment f : added) {
            if (f.childManager != null) {
                f.childManager.dispatchPause();
            }
        }
    }

    /** Called by the host when it is destroyed: tears every fragment down, last added first. */
    public void dispatchDestroy() {
        handler.removeCallbacks(executor);
        pending.clear();
        backStack.clear();
        resumed = false;
        for (int i = added.size() - 1; i >= 0; i--) {
            destroy(added.remove(i));
        }
    }
}
