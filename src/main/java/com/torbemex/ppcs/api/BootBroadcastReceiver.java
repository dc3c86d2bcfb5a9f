/*
 * On any received broadcast, does nothing unless a DPS token is saved, then starts the service
 * behind the Deamon_Service start action, restricted to this package, when the named process is
 * not running.
 */
package com.torbemex.ppcs.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleno.vantech.activity.SubDeviceActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The empty default makes a missing token and an empty one look the same, and both end the
        // handler.
        String DPS_token = context.getSharedPreferences(SubDeviceActivity.gAPP_Name, Context.MODE_PRIVATE).getString("DPS_TOKEN", "");

        if (DPS_token.length() == 0 )
            return;

        if (!Deamon_Service.isServiceRunning(context.getApplicationContext(), "com.torbemex.ppcs.api.DPS_Service")) {
        }

        if (!Deamon_Service.isProessRunning(context.getApplicationContext(), "com.velleno.p6spro:Deamon_Service")) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.torbemex.ppcs.api.Deamon_Service.START_SERVICE");
            // Setting the package keeps this implicit action from resolving to another app.
            mIntent.setPackage(context.getPackageName());
            context.startService(mIntent);
        }
    }
}
