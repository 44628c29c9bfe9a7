/*
 * Static holder of the logged-in user. getSelf returns null until setSelf runs, which ExampleHost
 * does in onCreate.
 */
package d.w.b.b;

import d.w.b.c.c.UserInfo;

/** The logged-in user, set by the host's login. */
public class UserCache {
    private static UserInfo self;

    public static UserInfo getSelf() {
        return self;
    }

    public static void setSelf(UserInfo user) {
        self = user;
    }
}
