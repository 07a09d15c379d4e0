// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// A rating: a(name).
package com.crashlytics.android.a;

public class y extends AnswersEvent {
    public y a(String contentName) {
        put("contentName", contentName);
        return this;
    }
}
