// Stand-in for the push SDK's opened-notification result: the notification, with its additional
// data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public final Notification notification;

    public OSNotificationOpenResult(JSONObject data) {
        this.notification = new Notification(data);
    }

    public static class Notification {
        public final JSONObject additionalData;

        Notification(JSONObject data) {
            this.additionalData = data;
        }
    }
}
