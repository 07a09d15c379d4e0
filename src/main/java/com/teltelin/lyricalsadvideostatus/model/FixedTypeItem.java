/*
 * List entry carrying only a view type fixed at construction, nothing else.
 */
package com.teltelin.lyricalsadvideostatus.model;

public class FixedTypeItem extends ListItem {

    private int viewType;

    public FixedTypeItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
