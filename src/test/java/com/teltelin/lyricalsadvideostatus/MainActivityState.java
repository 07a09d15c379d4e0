package com.teltelin.lyricalsadvideostatus;

import com.teltelin.lyricalsadvideostatus.activity.MainActivity;

import java.lang.reflect.Field;

/**
 * Reads MainActivity's verify state, which it keeps private.
 */
final class MainActivityState {
    private MainActivityState() {
    }

    static boolean isLoaded(MainActivity home) {
        try {
            Field field = MainActivity.class.getDeclaredField("isLoaded");
            field.setAccessible(true);
            return field.getBoolean(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
