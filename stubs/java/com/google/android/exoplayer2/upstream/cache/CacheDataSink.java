// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.j.a.j;

public class CacheDataSink {
    public CacheDataSink(j cache, long fragmentSize) {
    }
}
