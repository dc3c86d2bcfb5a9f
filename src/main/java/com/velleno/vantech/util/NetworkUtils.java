/*
 * Reads the SSID of the Wi-Fi network the device is connected to and removes its first and last
 * characters. It returns null when no Wi-Fi service or connection info is available.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    public static final String AP_NAME = "ZWAP_";

    public static String getWifiName(Context context) {
        String name = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                name = info.getSSID();
            }
            // getSSID usually returns the name in double quotes, so "\"Home\"" becomes Home.
            // Values of two characters or fewer are returned unchanged.
            if (name != null && name.length() > 2) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name;
    }
}
