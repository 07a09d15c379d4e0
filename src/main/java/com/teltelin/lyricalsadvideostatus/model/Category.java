/*
 * Gson model for a category with an id, name and image, listed by getCategories and nested in
 * Video. As a ListItem it always reports view type 2.
 */
package com.teltelin.lyricalsadvideostatus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category extends ListItem implements Serializable {
    @SerializedName("id")
    @Expose
    private String categoryId;
    @SerializedName("name")
    @Expose
    private String categoryName;
    /**
     * Has a getter but no setter, unlike the id and name.
     */
    @SerializedName("image")
    @Expose
    private String categoryImage;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
