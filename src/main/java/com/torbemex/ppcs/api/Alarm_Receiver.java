/*
 * Handles two kinds of broadcast: a "timer" alarm that tears down the DPS_API session when its
 * last-alive value is too high, and the boot-completed action, which starts DPS_Service.
 */
package com.torbemex.ppcs.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torbemex.ppcs_api.DPS_API;

public class Alarm_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bData = intent.getExtras();
        // In the shown code, only DPS_Service.SetAlarmTimer sets this extra, so other broadcasts
        // skip the check.
        if (bData != null && bData.get("msg") != null && bData.get("msg").equals("timer")) {
            int Time_Sec[] = new int[1];

            int ret = DPS_API.DPS_GetLastAliveTime(Time_Sec);

            // Deinitializes only when the query returns 0 and the value it writes exceeds 40; a
            // failed query leaves the session alone.
            if ( ret == 0 && Time_Sec[0] > 40 ) {
                DPS_API.DPS_DeInitialize();
            }
        }

        String action = intent.getAction();
        if (action != null) {
            Log.e("Alarm_Receiver", action);
            if (action.equals("android.intent.action.BOOT_COMPLETED") ) {
                Intent myIntent = new Intent(context, DPS_Service.class);
                context.startService(myIntent);
            }
        }
    }
}
