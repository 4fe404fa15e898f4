// Stand-in for Crashlytics Answers' CustomEvent: a named analytics event.
package com.crashlytics.android.answers;

/**
 * Unlike the real class, this one takes no custom attributes.
 */
public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
