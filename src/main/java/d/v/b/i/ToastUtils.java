/*
 * Uses the current Application from the hidden ActivityThread API as the Context, so callers need
 * none. The int form resolves the string resource first.
 */
package d.v.b.i;

import android.app.ActivityThread;
import android.widget.Toast;

/** Short toasts in the application's context. */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resid) {
        showToast(ActivityThread.currentApplication().getString(resid));
    }
}
