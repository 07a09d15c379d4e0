/*
 * Base type for list entries, each reporting an integer view type.
 */
package com.teltelin.lyricalsadvideostatus.model;

public abstract class ListItem {

    public abstract int getViewType();
}
