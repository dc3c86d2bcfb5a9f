/*
 * Reports the current network type as a single code. Wi-Fi wins over mobile when both interfaces
 * exist and are connected, and NO_CONN is returned when neither is connected.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnUtil {
/*
 * 网络连接工具
 */
	private Context mContext;
	public static final int NO_CONN = 0;
    public static final int WIFI_CONN = 1;
    public static final int MOB_CONN = 2;

	public NetConnUtil(Context context) {
        mContext = context;
    }

    /**
     * Needs the Context passed to the constructor. It uses the per-type getNetworkInfo lookups,
     * each of which may return null on devices without that interface.
     */
    public int checkConn() {
        int connType = NO_CONN;
        ConnectivityManager connectMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobNetInfo != null && wifiNetInfo == null && mobNetInfo.isConnected()) {
            connType = MOB_CONN;
        } else if (mobNetInfo == null && wifiNetInfo != null && wifiNetInfo.isConnected()) {
            connType = WIFI_CONN;
        } else if (mobNetInfo != null && wifiNetInfo != null) {
            if (wifiNetInfo.isConnected()) {
                connType = WIFI_CONN;
            } else if (mobNetInfo.isConnected()) {
                connType = MOB_CONN;
            }
        }
        return connType;
    }

}
