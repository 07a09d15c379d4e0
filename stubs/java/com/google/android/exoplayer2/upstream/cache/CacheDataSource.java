// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public CacheDataSource(SimpleCache cache, DataSource upstream, DataSource cacheReadDataSource, CacheDataSink cacheWriteDataSink,
                           int flags, Object eventListener) {
    }
}
