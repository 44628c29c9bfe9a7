/*
 * A static slot for the host's UserHomeNavigator. getInstance returns null until setInstance runs,
 * and a later set replaces the earlier navigator.
 */
package d.w.a.i;

/** Holds the UserHomeNavigator that the host app registers. */
public class NavigatorProvider {
    private static UserHomeNavigator instance;

    public static UserHomeNavigator getInstance() {
        return instance;
    }

    public static void setInstance(UserHomeNavigator navigator) {
        instance = navigator;
    }
}
