// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
package com.crashlytics.android.answers;

import com.crashlytics.android.a.b_2;

public class Answers extends b_2 {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logSearch(SearchEvent event) {
        a(event);
    }
}
