/*
 * Single callback interface signalling that something has closed.
 */
package com.teltelin.lyricalsadvideostatus.api;

public interface OnCloseListener {
    void onClose();
}
