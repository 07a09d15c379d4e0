// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// A custom event with its name: a(key, value) puts an attribute.
package com.crashlytics.android.a;

public class n extends AnswersEvent {
    public n(String name) {
        put("name", name);
    }

    public n a(String key, String value) {
        put(key, value);
        return this;
    }
}
