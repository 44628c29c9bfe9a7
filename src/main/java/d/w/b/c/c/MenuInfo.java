/*
 * A Gson model of one menu entry; absent fields stay null.
 */
package d.w.b.c.c;

/** One item of the manager menu, handed on to the host as JSON. */
public class MenuInfo {
    public String name;
    public String action;
}
