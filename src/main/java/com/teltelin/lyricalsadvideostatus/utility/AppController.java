/*
 * Sets up the app process at startup and reacts when the user opens a pushed notification.
 * onCreate starts crash reporting, stores the instance and package name, loads the native library,
 * and starts the ad SDKs, push handling and the default font. It then keys the crypto helper with
 * the native key before starting the API client and the remaining app singletons. The stored
 * instance backs getMediaCache, which lazily creates one shared on-disk cache. notificationOpened
 * turns a notification's additional data into a Video and opens the player screen, or opens the
 * launch URL or home screen instead.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.video.ExoVideoPresenter;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppController extends Application implements OneSignal.NotificationReceivedHandler, OneSignal.NotificationOpenedHandler {

    public static String packageName;
    /**
     * Set in onCreate; getMediaCache dereferences it, so calling that before the application is
     * created throws NullPointerException.
     */
    private static AppController instance;
    public static long cacheLimit = -1854L;
    /**
     * Created on the first getMediaCache call and shared by every later call.
     */
    private static SimpleCache mediaCache;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build());

        instance = this;
        packageName = getPackageName();

        // Loads the library behind key, message, link and access; calling any of them before this
        // line throws UnsatisfiedLinkError.
        System.loadLibrary("appmedia");

        MobileAds.initialize(this, getString(R.string.app_ads_id));

        AudienceNetworkAds.initialize(this);
        // Registers this object as both the received and the opened handler, and has notifications
        // that arrive while the app is in focus shown as system notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(this)
                .setNotificationReceivedHandler(this)
                .init();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/nova.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Security key from the native library, then the API client.
        CryptoHelper.init(this);
        // CryptoHelper.init must come before getInstance here, and the key is already set when
        // ApiClient.init runs.
        CryptoHelper.getInstance().setKey(AppController.key());
        ApiClient.init();

        // Custom media player backend.
        cn.jzvd.JZVideoPlayer.setMediaInterface(new ExoVideoPresenter());

        // App preferences and favorites.
        AppPreferences.init(this);
        FavoriteStore.initialize(this);

        AdManager.initialize(this);
    }

    /**
     * Received notifications are not handled here; only opening one has an effect.
     */
    @Override
    public void notificationReceived(OSNotification notification) {

    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Opened notifications with data of type "image" open VideoScreen. Other types do nothing.
        // A notification without data opens its launch URL, or MainActivity when it has none.
        OSNotificationAction.ActionType action = result.action.type;
        OSNotificationPayload notification = result.notification.payload;
        if (notification != null) {
            JSONObject data = notification.additionalData;
            // Only the Opened action type is handled, so any other type, such as ActionTaken, does
            // nothing.
            if (action == OSNotificationAction.ActionType.Opened) {
                if (data != null) {
                    try {
                        // getString throws JSONException when a key is missing, and the catch
                        // below prints and drops it, so a missing type, url, id, cid or cname
                        // opens nothing.
                        String type = data.getString("type");
                        switch (type) {
                            case "image":
                                String url = data.getString("url");
                                // An empty url also opens nothing.
                                if (!url.isEmpty()) {
                                    Video video = new Video();

                                    video.setVideoId(data.getString("id"));
                                    video.setVideoUrl(url);
                                    video.setTitle(notification.title);
                                    // Views, likes and downloads are random and not read from the
                                    // payload: views and downloads fall in 0 to 49999, likes in 0
                                    // to 999.
                                    video.setViews(new Random().nextInt(50000));
                                    video.setLikes(new Random().nextInt(1000));
                                    video.setDownloads(new Random().nextInt(50000));

                                    Category category = new Category();
                                    category.setCategoryId(data.getString("cid"));
                                    category.setCategoryName(data.getString("cname"));
                                    video.setCategory(category);

                                    Intent intent = new Intent(getApplicationContext(), VideoScreen.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                    // called on the application, not on an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("data", video);
                                    intent.putExtra("isEnable", false);
                                    // A pushed video has no poster, so the uploader block stays
                                    // hidden; back from the screen opens the home screen.
                                    intent.putExtra("database", false);
                                    intent.putExtra("isNotif", true);
                                    startActivity(intent);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This branch runs only when the payload has no additional data.
                    if (notification.launchURL == null) {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    } else
                        AppUtils.openUrl(getApplicationContext(), notification.launchURL);
                }
            }
        }
    }

    /**
     * The limit takes effect only on the first call, which creates the cache in the "media" folder
     * under the cache directory; later calls return that same cache whatever limit they pass.
     */
    public static SimpleCache getMediaCache(long limit) {
        if (mediaCache == null) {
            File file = new File(instance.getCacheDir(), "media");
            mediaCache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(limit));
        }
        return mediaCache;
    }

    // Implemented in the native "appmedia" library.
    public static native String key();

    /**
     * Like key, these work only after onCreate has loaded the native library.
     */
    public static native byte[] message();

    public static native byte[] link(long what);

    public static native String access(byte[] what, int is);
}
