/*
 * Carries one user's profile, mapped by Gson to and from JSON keys through the SerializedName
 * annotation on each exposed field. The two constructors fill different subsets. One takes the
 * name, the login fields and the three links. The other takes the id, bio, counts and links, but
 * no username or password. After construction, only the subscribed flag can change.
 */
package com.teltelin.lyricalsadvideostatus.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    /**
     * It has no Gson annotations, unlike every other field, and is read and written only through
     * isSubscribed and setSubscribed.
     */
    private boolean subscribed;

    @Expose
    @SerializedName("id")
    private Integer userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("profile")
    private String profile;

    @Expose
    @SerializedName("bio")
    private String bio;

    /**
     * A boxed Integer, so it stays null when the JSON lacks "view" or the first constructor is
     * used, and getViewCount can return null.
     */
    @Expose
    @SerializedName("view")
    private Integer viewCount;

    @Expose
    @SerializedName("yt_link")
    private String ytLink;

    @Expose
    @SerializedName("insta_link")
    private String instaLink;

    @Expose
    @SerializedName("sc_link")
    private String scLink;

    /**
     * Primitive, so a missing "post" key or the first constructor leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("post")
    private int postCount;

    @Expose
    @SerializedName("like")
    private int likeCount;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    public UserProfile() {
    }

    /**
     * Leaves userId, bio and viewCount null and the post and like counts at 0.
     */
    public UserProfile(String name, String username, String password, String type, String profile, String ytLink, String instaLink, String scLink) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.type = type;
        this.profile = profile;
        this.ytLink = ytLink;
        this.instaLink = instaLink;
        this.scLink = scLink;
    }


    /**
     * postCount arrives as an Integer and is unboxed into an int field, so passing null throws
     * NullPointerException; viewCount goes the other way, an int boxed into an Integer.
     */
    public UserProfile(Integer userId, String name, String type, String profile, String bio ,Integer postCount, int likeCount, int viewCount, String ytLink, String instaLink, String scLink) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.profile = profile;
        this.bio = bio;
        this.viewCount = viewCount;
        this.ytLink = ytLink;
        this.instaLink = instaLink;
        this.scLink = scLink;
        this.postCount = postCount;
        this.likeCount = likeCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getBio() {
        return bio;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getType() {
        return type;
    }

    public String getProfile() {
        return profile;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public String getYtLink() {
        return ytLink;
    }

    public String getInstaLink() {
        return instaLink;
    }

    public String getPassword() {
        return password;
    }

    public String getScLink() {
        return scLink;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
