/*
 * Paging block of a list response, mapped from the JSON keys items, current and total. All three
 * are boxed Integers, so an absent key yields null and unboxing it throws.
 */
package com.teltelin.lyricalsadvideostatus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageInfo {

    @SerializedName("items")
    @Expose
    private Integer itemCount;
    @SerializedName("current")
    @Expose
    private Integer currentPage;
    @SerializedName("total")
    @Expose
    private Integer total;

    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getTotal() {
        return total;
    }
}
