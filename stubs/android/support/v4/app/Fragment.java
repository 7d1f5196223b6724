// Stands in for android.support.v4.app.Fragment (support-v4): a part of a screen with its own view, added
// to an activity or to a parent fragment by a FragmentManager, which calls the lifecycle methods below.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Bundle arguments;
    AppCompatActivity activity;
    Fragment parentFragment;
    FragmentManager childManager;
    View view;
    String tag;
    boolean added;
    boolean hidden;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /** The fragment whose child manager holds this one; null when added to an activity. */
    public Fragment getParentFragment() {
        return parentFragment;
    }

    public View getView() {
        return view;
    }

    public boolean isAdded() {
        return added;
    }

    /** Added, not hidden, and its view shown. */
    public boolean isVisible() {
        return added && !hidden && view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Its containers are looked up in this fragment's view. */
    public FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(activity, this);
        }
        return childManager;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
