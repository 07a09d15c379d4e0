// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A cache evictor that keeps at most maxBytes.
package com.google.android.exoplayer2.upstream.cache;

public class LeastRecentlyUsedCacheEvictor {
    public final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
