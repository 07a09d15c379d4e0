// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent {
    public RatingEvent putContentName(String contentName) {
        put("contentName", contentName);
        return this;
    }
}
