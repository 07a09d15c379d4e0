/*
 * Gson model for one video entry, and also a ListItem whose view type a caller can set. Server
 * fields map from JSON keys, while localPath, selected and viewType are local state changed
 * through setters. Because it is Serializable, every non-null non-transient field, including the
 * nested Category, UserProfile and AppConfig, goes through Java serialization, so those types must
 * be serializable.
 */
package com.teltelin.lyricalsadvideostatus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;

import java.io.Serializable;
import java.util.Random;

public class Video extends ListItem implements Serializable {
    @SerializedName("id")
    @Expose
    private String videoId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("thumb")
    @Expose
    private String thumbUrl;
    @SerializedName("url")
    @Expose
    private String videoUrl;
    @SerializedName("category")
    @Expose
    private Category category;
    /**
     * post and user are both UserProfile but are read from separate JSON keys.
     */
    @SerializedName("post")
    @Expose
    private UserProfile post;
    @SerializedName("user")
    @Expose
    private UserProfile user;
    @SerializedName("views")
    @Expose
    private Integer views;
    /**
     * Gson builds this object through the no-argument constructor. So this random start value, 0
     * to 49999, stays when the JSON has no downloads key and is replaced otherwise.
     */
    @SerializedName("downloads")
    @Expose
    private Integer downloads = new Random().nextInt(50000);
    /**
     * The same rule applies to likes, with a random start of 0 to 9999.
     */
    @SerializedName("likes")
    @Expose
    private Integer likes = new Random().nextInt(10000);

    @SerializedName("appData")
    @Expose
    private AppConfig appData;
    String localPath;

    boolean selected = false;
    private int viewType = 0;

    public Video() {

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public UserProfile getPost() {
        return post;
    }

    public UserProfile getUser() {
        return user;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Category getCategory() {
        return category;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public Integer getViews() {
        return views;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Integer getLikes() {
        return likes;
    }

    public AppConfig getAppData() {
        return appData;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }
}
