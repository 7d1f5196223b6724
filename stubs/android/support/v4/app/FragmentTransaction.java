// Stands in for android.support.v4.app.FragmentTransaction (support-v4): a batch of changes a FragmentManager
// runs on the main looper shortly after commit; with addToBackStack, popBackStackImmediate undoes it.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 0x1001;

    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();
    private final List<Runnable> undo = new ArrayList<>();
    private boolean toBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.addNow(fragment, containerViewId, tag));
        undo.add(0, () -> manager.removeNow(fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, false));
        undo.add(0, () -> manager.setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        toBackStack = true;
        return this;
    }

    /** Transitions and animations are not played: the changes show at once. */
    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public void commit() {
        manager.enqueue(this);
    }

    public void commitAllowingStateLoss() {
        commit();
    }

    void run() {
        for (Runnable op : ops) {
            op.run();
        }
        if (toBackStack) {
            manager.backStack.add(this);
        }
    }

    void undo() {
        for (Runnable op : undo) {
            op.run();
        }
    }
}
