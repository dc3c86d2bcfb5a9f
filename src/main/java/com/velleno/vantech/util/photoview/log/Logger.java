/*
 * Logging abstraction with one pair of methods per level (verbose, debug, info, warning, error);
 * each takes a tag and a message, optionally with a throwable, and returns an int.
 */
package com.velleno.vantech.util.photoview.log;

public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable throwable);
}
