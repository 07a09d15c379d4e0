// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// A share: a(method), b(type).
package com.crashlytics.android.a;

public class ak extends AnswersEvent {
    public ak a(String method) {
        put("method", method);
        return this;
    }

    public ak b(String contentType) {
        put("contentType", contentType);
        return this;
    }
}
