// Stands in for the Umeng social SDK (sign-in service, not served; plain): getPlatformInfo signs in at once and answers
// onComplete with the user id and name from the settings umeng.uid and umeng.name (onCancel when umeng.uid is unset),
// on the main thread as the platform's answer would come.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static UMShareAPI api;
	private UMShareConfig config = new UMShareConfig();

	public static synchronized UMShareAPI get(Context context) {
		if (api == null) {
			api = new UMShareAPI();
		}
		return api;
	}

	public void setShareConfig(UMShareConfig config) {
		this.config = config;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final String uid = System.getProperty("umeng.uid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null || uid.length() == 0) {
					listener.onCancel(platform, 2);
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", uid);
				data.put("name", System.getProperty("umeng.name", uid));
				listener.onComplete(platform, 2, data);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
