// Stand-in for Crashlytics Answers: there is no analytics server here, so an event is written to
// the log instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Writes only the name to the log, where the real Answers sends the event.
        Log.i("Answers", "event: " + event.getName());
    }
}
