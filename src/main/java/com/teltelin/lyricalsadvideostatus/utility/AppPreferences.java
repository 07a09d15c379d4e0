/*
 * Keeps app settings, ad unit ids and the signed-in user's profile in the default
 * SharedPreferences, behind a single instance that init creates from a Context. Each getter reads
 * with a default, several of them taken from string resources, so a value never stored falls back
 * to one built into the app. Every write goes through one editor kept for the object's life, and
 * each setter applies at once, so the next read sees the change while the disk write runs in the
 * background. saveUser, getUser and clearUser work on the same eleven user keys.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;

public class AppPreferences {

    /**
     * Package-private and null until init has run, so getInstance returns null before that.
     */
    static AppPreferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Used for the app's package name and for the string resources that serve as defaults.
     */
    private Context context;

    private AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor serves every write, and each apply commits whatever has been put through it
        // so far. This first apply has nothing pending.
        this.editor = prefs.edit();
        editor.apply();
    }

    /**
     * Only the first Context given is kept; later calls are ignored.
     */
    static void init(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public void setVersion(int version) {
        editor.putInt("version", version).apply();
    }

    public void setIgnoreVersion(int version) {
        editor.putInt("ignoreVersion", version).apply();
    }

    public void setMessage(String message) {
        editor.putString("message", message).apply();
    }

    public String getMessage() {
        return prefs.getString("message", "");
    }

    public void setPackageName(String packageName) {
        editor.putString("packageName", packageName).apply();
    }

    public String getPackageName() {
        // Falls back to the app's own package name when no other one has been stored.
        return prefs.getString("packageName", context.getPackageName());
    }

    public void setHome(boolean isHome) {
        editor.putBoolean("home", isHome).apply();
    }

    public boolean isHome() {
        // Reads as true until a false has been stored.
        return prefs.getBoolean("home", true);
    }

    public void setAdsInterval(int value) {
        editor.putInt("adsInterval", value).apply();
    }

    public boolean isForce() {
        return prefs.getBoolean("isForce", false);
    }

    public void setForce(boolean isForce) {
        editor.putBoolean("isForce", isForce).apply();
    }

    public int getAdsInterval() {
        // Gives 5 when no interval has been stored.
        return prefs.getInt("adsInterval", 5);
    }

    public void setFreshAds(int value) {
        editor.putInt("freshAds", value).apply();
    }

    public boolean isFbAds() {
        return prefs.getBoolean("fbAds", false);
    }

    public void setFbAds(boolean fb) {
        editor.putBoolean("fbAds", fb).apply();
    }

    public boolean isFbOnFail() {
        return prefs.getBoolean("fbOnFail", false);
    }

    public void setFbOnFail(boolean fbOnFail) {
        editor.putBoolean("fbOnFail", fbOnFail).apply();
    }

    public void setAdOnFail(boolean adOnFail) {
        editor.putBoolean("adOnFail", adOnFail).apply();
    }

    public boolean isAdOnFail() {
        return prefs.getBoolean("adOnFail", false);
    }

    public void setFbBanner(String value) {
        editor.putString("fbBanner", value).apply();
    }

    public String getFbBanner() {
        // The resource default is looked up on every call, even when a stored value is returned.
        return prefs.getString("fbBanner", context.getString(R.string.fb_banner));
    }

    public void setFbInterstitial(String value) {
        editor.putString("fbInterstitial", value).apply();
    }

    public String getFbInterstitial() {
        return prefs.getString("fbInterstitial", context.getString(R.string.fb_interstitial));
    }

    public void setFbNativeBig(String value) {
        editor.putString("fbNativeBig", value).apply();
    }

    public String getFbNativeBig() {
        return prefs.getString("fbNativeBig", context.getString(R.string.fb_native_big));
    }

    public void setFbNative(String value) {
        editor.putString("fbNative", value).apply();
    }

    public String getFbNative() {
        return prefs.getString("fbNative", context.getString(R.string.fb_native_feed));
    }

    public void setFbNativeInside(String value) {
        editor.putString("fbNativeInside", value).apply();
    }

    public int getInterstitialCounter() {
        // Gives 3 when nothing has been stored.
        return prefs.getInt("interstitialCounter", 3);
    }

    public void setInterstitialCounter(int value) {
        editor.putInt("interstitialCounter",value).apply();
    }


    public void setAdMobBanner(String value) {
        editor.putString("adMob_banner", value).apply();
    }

    public String getAdMobBanner() {
        return prefs.getString("adMob_banner", context.getString(R.string.adMob_banner));
    }

    public void setAdMobAofBanner(String value) {
        editor.putString("adMob_aof_banner", value).apply();
    }

    public String getAdMobAofBanner() {
        return prefs.getString("adMob_aof_banner", context.getString(R.string.adMob_aof_banner));
    }

    public void setAdMobInterstitial(String value) {
        editor.putString("adMob_interstitial", value).apply();
    }

    public String getAdMobInterstitial() {
        return prefs.getString("adMob_interstitial", context.getString(R.string.adMob_interstitial));
    }

    public void setAdMobAofInterstitial(String value) {
        editor.putString("adMob_aof_interstitial", value).apply();
    }

    public String getAdMobAofInterstitial() {
        return prefs.getString("adMob_aof_interstitial", context.getString(R.string.adMob_aof_interstitial));
    }

    public void setAdMobBigBanner(String value) {
        editor.putString("adMob_big_banner", value).apply();
    }

    public String getAdMobBigBanner() {
        return prefs.getString("adMob_big_banner", context.getString(R.string.adMob_big_banner));
    }

    public void setAdMobNativeFeed(String value) {
        editor.putString("adMob_native_feed", value).apply();
    }

    public String getAdMobNativeFeed() {
        return prefs.getString("adMob_native_feed", context.getString(R.string.adMob_native_feed));
    }

    public void setAdMobNativeInside(String value) {
        editor.putString("adMob_native_inside", value).apply();
    }

    public String getAdMobNativeInside() {
        return prefs.getString("adMob_native_inside", context.getString(R.string.adMob_native_inside));
    }

    public boolean isLast() {
        return prefs.getBoolean("isLast", false);
    }

    public void setLast(boolean isEnd) {
        editor.putBoolean("isLast", isEnd).apply();
    }

    /**
     * The eleven puts collect on the shared editor, and the single apply at the end writes them
     * together. A null string from the profile acts as a removal of its key, so getUser then reads
     * that field's default.
     */
    public void saveUser(UserProfile user) {
        editor.putInt("uid", user.getUserId());
        editor.putString("uname", user.getName());
        editor.putString("uimage", user.getProfile());
        editor.putString("ubio", user.getBio());
        editor.putString("utype", user.getType());
        editor.putInt("upost", user.getPostCount());
        editor.putInt("ulike", user.getLikeCount());
        editor.putInt("uview", user.getViewCount());
        editor.putString("yt_link", user.getYtLink());
        editor.putString("in_link", user.getInstaLink());
        editor.putString("sc_link", user.getScLink());
        editor.apply();
    }

    /**
     * Gives 0 when no user is saved, the same default getUser uses for the id.
     */
    public int getUserId() {
        return prefs.getInt("uid", 0);
    }

    /**
     * With nothing saved, for example after clearUser, this gives id 0, name "Admin", type
     * "default", empty strings for the image, bio and links, and zero counts.
     */
    public UserProfile getUser() {
        return new UserProfile(
                prefs.getInt("uid", 0),
                prefs.getString("uname", "Admin"),
                prefs.getString("utype", "default"),
                prefs.getString("uimage", ""),
                prefs.getString("ubio", ""),
                prefs.getInt("upost", 0),
                prefs.getInt("ulike", 0),
                prefs.getInt("uview", 0),
                prefs.getString("yt_link", ""),
                prefs.getString("in_link", ""),
                prefs.getString("sc_link", "")
        );
    }


    /**
     * Removes exactly the keys saveUser writes, so getUser afterwards returns its defaults while
     * all other settings stay.
     */
    public void clearUser() {

        editor.remove("uid");
        editor.remove("uname");
        editor.remove("utype");
        editor.remove("uimage");
        editor.remove("ubio");
        editor.remove("upost");
        editor.remove("ulike");
        editor.remove("uview");
        editor.remove("yt_link");
        editor.remove("in_link");
        editor.remove("sc_link");
        editor.apply();

    }


    public boolean isBannerSize() {
        // Gives false when nothing has been stored.
        return prefs.getBoolean("bannerSize", false);
    }

    public void setBannerSize(boolean bannerSize) {
        editor.putBoolean("bannerSize", bannerSize).apply();
    }
}
