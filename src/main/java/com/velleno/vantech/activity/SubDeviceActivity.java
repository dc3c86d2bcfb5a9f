package com.velleno.vantech.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.torbemex.ppcs_api.DPS_API;
import com.velleno.vantech.util.FileOperation;

/**
 * Subscribes this phone to the push alarms of one device (extra "did") and closes: the push server gives the phone's
 * token, kept as DPS_TOKEN in the preferences gAPP_Name that DPS_Service and BootBroadcastReceiver read; the DID goes on
 * a line of the account's FileOperation.SubFile (log-out clears both); then DPS_Service is started.
 */
public class SubDeviceActivity extends Activity {
	public static final String gAPP_Name = "P6SPro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String did = getIntent().getStringExtra("did");
		final Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = context.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
				String[] token = {settings.getString("DPS_TOKEN", "")};
				if (DPS_API.DPS_Subscribe(did, token) == 0) {
					settings.edit().putString("DPS_TOKEN", token[0]).commit();
					FileOperation.writeToFile(context, FileOperation.SubFile + PreferenceManager.getDefaultSharedPreferences(context).getString("account", "") + ".txt", did);
					Intent mIntent = new Intent("com.torbemex.ppcs.api.DPS_Service.START_SERVICE");
					mIntent.setPackage(context.getPackageName());
					context.startService(mIntent);
				}
			}
		}).start();
		finish();
	}
}
