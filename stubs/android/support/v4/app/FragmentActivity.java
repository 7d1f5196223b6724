// Stands in for android.support.v4.app.FragmentActivity (support-v4). Glide 3.7.0's with(...) overloads
// name this type, so it must exist for a call to Glide.with to compile; the app itself calls no member of it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
