// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// a() is the first frame rendered.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a();
}
