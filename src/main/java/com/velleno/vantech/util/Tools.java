/*
 * Reads values from the app's own manifest meta-data by key, as a String or an int. If the package
 * lookup fails, the exception is printed and null or 0 is returned, and a missing key also gives
 * null or 0 from the Bundle getters.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Tools {
    public static String getStringMetaData(Context context, String key) {
        String metaValue = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, and then this line
            // throws.
            metaValue = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    public static int getIntMetaData(Context context, String key) {
        int metaValue = 0;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaValue = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
}
