/*
 * A Gson model of the user/menu answer; menuList stays null when absent.
 */
package d.w.b.c.c;

import java.util.List;

/** The manager actions the viewer may take on a user. */
public class ManagerMenu {
    public String title;
    public List<MenuInfo> menuList;
}
