/*
 * Tests how opening a OneSignal notification is routed. open() builds an OSNotificationOpenResult
 * by hand from a title, optional additional data and an optional launch URL, marks it as Opened,
 * and passes it to OneSignal.openNotification. It then returns whatever activity the application
 * started. An image-type payload starts VideoScreen with a Video built from the data; a payload
 * without data goes to MainActivity, or to an ACTION_VIEW intent when a launch URL is set.
 */
package com.teltelin.lyricalsadvideostatus;

import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTest {

    /**
     * Returns the next started activity's intent from the application's shadow, or null when the
     * handler started nothing, as in the text-type case.
     */
    private static Intent open(String title, JSONObject data, String link) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.title = title;
        result.notification.payload.additionalData = data;
        result.notification.payload.launchURL = link;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        OneSignal.openNotification(result);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anImageNotificationOpensTheVideoScreen() throws Exception {
        // The data fields carry the video id, its media URL on the fake server, and the category
        // id and name; the notification title becomes the video title.
        JSONObject data = new JSONObject().put("type", "image").put("url", server().base() + "media/video-101.mp4")
                .put("id", "101").put("cid", "1").put("cname", "Sad");
        Intent intent = open("Tere Bina", data, null);
        assertEquals(VideoScreen.class.getName(), intent.getComponent().getClassName());
        // A video opened from a notification gets isEnable set to false.
        assertFalse(intent.getBooleanExtra("isEnable", true));
        Video video = (Video) intent.getSerializableExtra("data");
        assertEquals("101", video.getVideoId());
        assertEquals("Tere Bina", video.getTitle());
        assertEquals("Sad", video.getCategory().getCategoryName());

        VideoScreen screen = launch(VideoScreen.class, intent);
        assertEquals("Tere Bina", ((TextView) screen.findViewById(R.id.tv_title_video)).getText().toString());
        // The uploader details block stays hidden for such a video.
        assertFalse(shown(screen.findViewById(R.id.user_detailes)));
        // Back from a screen opened this way starts MainActivity and finishes the screen.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNotificationWithoutDataOpensHomeOrItsLink() throws Exception {
        assertEquals(MainActivity.class.getName(), open("Hello", null, null).getComponent().getClassName());
        Intent link = open("Hello", null, "https://example.com/new");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/new", link.getDataString());
        // A payload of type text starts no activity, so open() returns null.
        assertNull(open("Hello", new JSONObject().put("type", "text"), null));
    }
}
