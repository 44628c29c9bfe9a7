/*
 * Implemented by the host; ExampleHost records the uid it is asked to open.
 */
package d.w.a.i;

import android.app.Activity;

/** Opens a user's home page; the host app provides it. */
public interface UserHomeNavigator {
    void openUserHome(Activity activity, String uid);
}
