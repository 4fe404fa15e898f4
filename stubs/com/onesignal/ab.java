// Stand-in for the push SDK's opened-notification result, in the form the app reads it: d is the
// notification, whose f is its additional data.
package com.onesignal;

import org.json.JSONObject;

public class ab {
    public final Notification d;

    public ab(JSONObject data) {
        this.d = new Notification(data);
    }

    public static class Notification {
        public final JSONObject f;

        Notification(JSONObject data) {
            this.f = data;
        }
    }
}
