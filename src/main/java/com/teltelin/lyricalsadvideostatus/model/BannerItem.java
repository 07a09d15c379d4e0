package com.teltelin.lyricalsadvideostatus.model;

import java.util.List;

/**
 * A banner row of videos under a title; its id is the category that the row opens.
 */
public class BannerItem extends ListItem {

    private String title;
    private int id;
    private List<Video> videos;
    private int viewType;

    public BannerItem(String title, int id, List<Video> videos) {
        this.title = title;
        this.id = id;
        this.videos = videos;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
