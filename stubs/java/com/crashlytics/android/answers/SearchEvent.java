// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent {
    public SearchEvent putQuery(String query) {
        put("query", query);
        return this;
    }
}
