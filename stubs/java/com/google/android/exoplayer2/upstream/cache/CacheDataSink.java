// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
package com.google.android.exoplayer2.upstream.cache;

public class CacheDataSink {
    public CacheDataSink(SimpleCache cache, long fragmentSize) {
    }
}
