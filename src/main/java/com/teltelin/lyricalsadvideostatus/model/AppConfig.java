/*
 * Gson model for a configuration record from the server. postTarget returns it in a list,
 * postRequest returns it singly, and Video nests it as appData. It holds a name, the ints version
 * and ignoreVersion, a message, a package name, an image, display flags, integer ad settings and
 * ad unit id strings, each read through a getter, with no setters. Absent JSON keys leave
 * defaults: 0 for ints, false for booleans and null for strings. @Expose only takes effect when
 * Gson is built to skip unannotated fields, and every field here carries it.
 */
package com.teltelin.lyricalsadvideostatus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Parsed as an int, so a non-numeric JSON string here makes Gson fail the whole parse.
     */
    @SerializedName("version")
    @Expose
    private int version;

    @SerializedName("ignoreVersion")
    @Expose
    private int ignoreVersion;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("packageName")
    @Expose
    private String packageName;

    /**
     * From here on, Java names differ from the JSON keys (img, big, border, fbAds and others). A
     * field can be renamed freely, but its SerializedName must keep matching the server key.
     */
    @SerializedName("img")
    @Expose
    private String imageUrl;

    @SerializedName("big")
    @Expose
    private boolean isBig;

    @SerializedName("border")
    @Expose
    private boolean hasBorder;

    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("isLast")
    @Expose
    private boolean isLast;

    @SerializedName("adsInterval")
    @Expose
    private int adsInterval;

    @SerializedName("interstitialCounter")
    @Expose
    private int interstitialCounter;

    @SerializedName("freshAds")
    @Expose
    private int freshAds;

    /**
     * These four booleans, down to bannerSize, read false whenever their key is missing.
     */
    @SerializedName("fbAds")
    @Expose
    private boolean fbAdsEnabled;

    @SerializedName("fbOnFail")
    @Expose
    private boolean fbOnFailEnabled;

    @SerializedName("adOnFail")
    @Expose
    private boolean adOnFailEnabled;

    @SerializedName("bannerSize")
    @Expose
    private boolean bannerSizeEnabled;

    /**
     * The ad unit id strings below stay null when their key is absent, so callers have to check
     * before using them.
     */
    @SerializedName("fbInterstitial")
    @Expose
    private String fbInterstitialId;

    @SerializedName("fbBanner")
    @Expose
    private String fbBannerId;

    @SerializedName("fbNativeInside")
    @Expose
    private String fbNativeInsideId;

    @SerializedName("fbNativeFeed")
    @Expose
    private String fbNativeFeedId;

    @SerializedName("fbNativeBig")
    @Expose
    private String fbNativeBigId;

    @SerializedName("adMob_interstitial")
    @Expose
    private String adMobInterstitialId;

    @SerializedName("adMob_aof_interstitial")
    @Expose
    private String adMobAofInterstitialId;

    @SerializedName("adMob_aof_banner")
    @Expose
    private String adMobAofBannerId;

    @SerializedName("adMob_banner")
    @Expose
    private String adMobBannerId;

    @SerializedName("adMob_big_banner")
    @Expose
    private String adMobBigBannerId;

    @SerializedName("adMob_native_feed")
    @Expose
    private String adMobNativeFeedId;

    @SerializedName("adMob_native_inside")
    @Expose
    private String adMobNativeInsideId;

    /**
     * Ads are shown once the ad manager has been set up.
     */
    public static boolean showAds() {
        // Reads only the AdManager singleton and no field of this config, which is why it is
        // static and needs no instance.
        return com.teltelin.lyricalsadvideostatus.utility.AdManager.getInstance() != null;
    }

    public boolean getAdOnFailEnabled() {
        return adOnFailEnabled;
    }

    public boolean getBannerSizeEnabled() {
        return bannerSizeEnabled;
    }

    public String getColor() {
        return color;
    }

    public boolean getHasBorder() {
        return hasBorder;
    }

    public String getMessage() {
        return message;
    }

    public int getIgnoreVersion() {
        return ignoreVersion;
    }

    public boolean getIsLast() {
        return isLast;
    }

    public int getFreshAds() {
        return freshAds;
    }

    public boolean getFbAdsEnabled() {
        return fbAdsEnabled;
    }

    public boolean getFbOnFailEnabled() {
        return fbOnFailEnabled;
    }

    public String getFbBannerId() {
        return fbBannerId;
    }

    public String getFbInterstitialId() {
        return fbInterstitialId;
    }

    public String getFbNativeBigId() {
        return fbNativeBigId;
    }

    public String getFbNativeFeedId() {
        return fbNativeFeedId;
    }

    public String getFbNativeInsideId() {
        return fbNativeInsideId;
    }

    public int getInterstitialCounter() {
        return interstitialCounter;
    }

    public int getAdsInterval() {
        return adsInterval;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getIsBig() {
        return isBig;
    }

    public int getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdMobBannerId() {
        return adMobBannerId;
    }

    public String getAdMobAofBannerId() {
        return adMobAofBannerId;
    }

    public String getAdMobInterstitialId() {
        return adMobInterstitialId;
    }

    public String getAdMobAofInterstitialId() {
        return adMobAofInterstitialId;
    }

    public String getAdMobBigBannerId() {
        return adMobBigBannerId;
    }

    public String getAdMobNativeFeedId() {
        return adMobNativeFeedId;
    }

    public String getAdMobNativeInsideId() {
        return adMobNativeInsideId;
    }
}
