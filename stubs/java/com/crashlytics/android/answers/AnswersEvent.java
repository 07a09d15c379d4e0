// Stand-in for Crashlytics Answers (not served here): it records the events handed to it, nothing more.
// An event: its kind and the attributes put on it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    public final Map<String, String> attributes = new LinkedHashMap<>();

    void put(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
