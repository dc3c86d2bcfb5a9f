package com.velleno.vantech.util;

import android.os.SystemClock;

/**
 * 防止连续多次点击
 */
public class DoubleClickAble {

    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    /** true when the previous click was less than 500 ms ago */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
