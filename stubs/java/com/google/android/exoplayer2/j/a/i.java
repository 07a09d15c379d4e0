// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A cache evictor that keeps at most maxBytes.
package com.google.android.exoplayer2.j.a;

public class i {
    public final long maxBytes;

    public i(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
