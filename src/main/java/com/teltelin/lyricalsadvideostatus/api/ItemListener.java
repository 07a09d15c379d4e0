/*
 * Callbacks for a chosen Video, alone, with its position, or with extra text.
 */
package com.teltelin.lyricalsadvideostatus.api;

import com.teltelin.lyricalsadvideostatus.model.Video;

public interface ItemListener {

    void onItemSelect(Video video);

    void onItemSelectAt(Video video, int position);

    void onItemSelectWith(Video video, String data);
}
