/*
 * Shows a short toast. The context and text are final so the posted runnable can capture them.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示; 可在任一线程调用 (非主线程时交给主线程显示)
 */
public class ToastUtil {

    public static void showToast(final Context context, final String text) {
        // Comparing loopers detects the main thread. Off the main thread, a new Handler on the
        // main looper posts the toast, so the call returns before the toast is made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
