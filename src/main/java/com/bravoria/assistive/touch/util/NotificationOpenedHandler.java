/*
 * Callback that OneSignal invokes when the user opens a push notification.
 */
package com.bravoria.assistive.touch.util;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		// logs the "customkey" value from the notification's data, if present
		JSONObject data = result.notification.additionalData;
		if (data != null) {
			// The null fallback makes optString return null for an absent key, so nothing is
			// logged then.
			String customKey = data.optString("customkey", null);
			if (customKey != null)
				Log.i("OneSignalExample", "customkey set with value: " + customKey);
		}

	}
}
