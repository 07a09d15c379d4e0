// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// A content view: a(name), b(type).
package com.crashlytics.android.a;

public class m extends AnswersEvent {
    public m a(String contentName) {
        put("contentName", contentName);
        return this;
    }

    public m b(String contentType) {
        put("contentType", contentType);
        return this;
    }
}
