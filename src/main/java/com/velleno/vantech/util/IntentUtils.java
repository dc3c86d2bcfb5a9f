/*
 * Holds one Intent given at construction and starts it from an Activity when asked. Any exception
 * from the start, such as no matching screen, is logged with tag IntentUtils rather than thrown.
 */
package com.velleno.vantech.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 一个系统设置页(推送/自启动权限), setPermission 打开它
 */
public class IntentUtils {

    private final Intent intent;

    public IntentUtils(Intent intent) {
        this.intent = intent;
    }

    public void setPermission(Activity activity) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogManager.e("IntentUtils", e.toString());
        }
    }
}
