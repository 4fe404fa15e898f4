package com.bravoria.assistive.touch.util;

import android.util.Log;

import com.onesignal.ab;
import com.onesignal.ak;

import org.json.JSONObject;

/**
 * Callback for opened push notifications; only the "customkey" data field is read.
 */
public class NotificationOpenedHandler implements ak.k {
	@Override
	public void a(ab result) {
		// logs the "customkey" value from the notification's data, if present
		JSONObject data = result.d.f;
		if (data != null) {
			// Passing null as fallback distinguishes a missing key from an empty value.
			String customKey = data.optString("customkey", null);
			if (customKey != null)
				Log.i("OneSignalExample", "customkey set with value: " + customKey);
		}

	}
}
