// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// The event log: c() is the shared instance, a(event) records an event.
package com.crashlytics.android.a;

import com.crashlytics.android.answers.Answers;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public final List<AnswersEvent> events = new ArrayList<>();

    public static b_2 c() {
        return Answers.getInstance();
    }

    public void a(AnswersEvent event) {
        events.add(event);
    }
}
