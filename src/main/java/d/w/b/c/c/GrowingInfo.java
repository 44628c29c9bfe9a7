/*
 * A Gson model; value defaults to 0 when omitted, and a GrowingItemView displays it.
 */
package d.w.b.c.c;

/** One of a user's growing values: rich, charm or fans. */
public class GrowingInfo {
    public int value;
}
