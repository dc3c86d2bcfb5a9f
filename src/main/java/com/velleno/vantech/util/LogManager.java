/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * and logE simply forwards to e.
 */
package com.velleno.vantech.util;

import android.util.Log;

public class LogManager {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
