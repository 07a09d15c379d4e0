package com.teltelin.lyricalsadvideostatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apiserver.ApiServer;
import apiserver.ApiServerRunner;
import appstart.AppStart;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app runs under Robolectric against the local API server, and the
 * app's singletons are let go after each test so the next test's app makes its own.
 */
@RunWith(ApiServerRunner.class)
public abstract class AppTest {

    protected static ApiServer server() {
        return ApiServerRunner.server;
    }

    @After
    public void releaseSingletons() throws Exception {
        // Answers still on their way are let in while this test's app is up.
        for (int i = 0; i < 3; i++) {
            waitFor(() -> server().inFlight.get() == 0);
            Thread.sleep(100);
            idle();
        }
        server().failing = null;
        server().refusing = null;
        server().slow = null;
        for (String name : new String[]{"utility.AppPreferences", "videolist.FavoriteStore", "utility.AdManager", "utility.CryptoHelper"}) {
            Field field = Class.forName("com.teltelin.lyricalsadvideostatus." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        AppStart.waitFor(condition);
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads a field that the app keeps private, declared by the owner's own class.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T privateField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pulls to refresh, as the swipe layout's own listener hears it.
     */
    protected static void pullToRefresh(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) privateField(swipe, "mListener")).onRefresh();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
