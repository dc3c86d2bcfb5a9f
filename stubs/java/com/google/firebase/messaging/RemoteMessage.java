// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload (an ArrayMap, as delivered) and an optional
// notification body.
package com.google.firebase.messaging;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data = new ArrayMap<String, String>();
	private final Notification notification;

	public RemoteMessage(Map<String, String> data, String notificationBody) {
		this.data.putAll(data);
		this.notification = notificationBody == null ? null : new Notification(notificationBody);
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
