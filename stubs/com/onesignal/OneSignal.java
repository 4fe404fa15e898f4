// Stand-in for the push SDK's entry point. There is no push server here: the application
// registers its opened-notification handler with init, and open stands for the push service
// opening a notification with the given data, handing it to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * The context goes unused here, unlike OneSignal.
     */
    public static void init(Context context, NotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void open(JSONObject data) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(data));
        }
    }
}
