package com.luck.picture.lib.tools;

import android.os.SystemClock;

/**
 * Stand-in for the picture library's tap filter: a tap within 500 ms of the previous one is fast.
 */
public class DoubleUtils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }
}
