/*
 * Keeps another service running. Each start command looks for DPS_Service by class name in the
 * system's running-services list. If it is not found, it starts that service with an action
 * intent, and it returns START_STICKY so the system restarts this service after killing it. A
 * second static helper runs the same kind of scan over running process names.
 */
package com.torbemex.ppcs.api;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push service up: each start (action com.torbemex.ppcs.api.Deamon_Service.START_SERVICE, sent by
 * BootBroadcastReceiver) starts DPS_Service when it is not running.
 */
public class Deamon_Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so a bindService call for this service gets no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isServiceRunning(this, "com.torbemex.ppcs.api.DPS_Service")) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
            // Android 5.0 and later reject a service intent with no component or package, so
            // setPackage limits the action to this app.
            mIntent.setPackage(getPackageName());
            startService(mIntent);
        }
        return START_STICKY;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will report. The match uses the
        // full class name, so a short name never matches.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProessRunning(Context context, String proessName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (proessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
