/*
 * Gson model for a paged video list reply, returned by the listing and search calls. It carries
 * two video lists, paging info, a token, an id and a name.
 */
package com.teltelin.lyricalsadvideostatus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListResponse {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("id")
    @Expose
    private int responseId;

    @SerializedName("name")
    @Expose
    private String responseName;

    /**
     * Both lists start null and stay null when their key is absent, so callers have to check
     * before iterating.
     */
    @SerializedName("portrait")
    @Expose
    private List<Video> portraitVideos = null;

    @SerializedName("data")
    @Expose
    private List<Video> videos = null;
    @SerializedName("page")
    @Expose
    private PageInfo page;


    public String getToken() {
        return token;
    }

    public int getResponseId() {
        return responseId;
    }

    public String getResponseName() {
        return responseName;
    }

    public List<Video> getPortraitVideos() {
        return portraitVideos;
    }

    public PageInfo getPage() {
        return page;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
