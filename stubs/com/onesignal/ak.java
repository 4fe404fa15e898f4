// Stand-in for the push SDK's entry point. There is no push server here: the application
// registers its opened-notification handler with init, and open stands for the push service
// opening a notification with the given data, handing it to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class ak {
    private static k openedHandler;

    public interface k {
        void a(ab result);
    }

    public static void init(Context context, k handler) {
        openedHandler = handler;
    }

    public static void open(JSONObject data) {
        if (openedHandler != null) {
            openedHandler.a(new ab(data));
        }
    }
}
