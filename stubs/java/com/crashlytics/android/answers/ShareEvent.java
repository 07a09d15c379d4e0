// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent {
    public ShareEvent putMethod(String method) {
        put("method", method);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        put("contentType", contentType);
        return this;
    }
}
