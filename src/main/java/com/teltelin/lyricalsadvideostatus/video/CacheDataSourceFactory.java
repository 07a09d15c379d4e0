/*
 * Builds ExoPlayer data sources that serve media from a disk cache and read the rest from the
 * network. The constructor prepares one upstream network factory. Each createDataSource call wraps
 * a fresh upstream source in a CacheDataSource over the cache returned by
 * AppController.getMediaCache.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.utility.AppController;

public class CacheDataSourceFactory implements DataSource.Factory {

  private final Context context;
  private final long cacheSize;
  private final long fragmentSize;
  private final DefaultDataSourceFactory upstreamFactory;

  CacheDataSourceFactory(Context context, long cacheSize, long fragmentSize) {
    this.context = context;
    this.cacheSize = cacheSize;
    this.fragmentSize = fragmentSize;
    // The user agent is built from the app name. The same bandwidth meter is given to both the
    // default factory and the HTTP factory.
    String userAgent = Util.getUserAgent(context,context.getString(R.string.app_name) );
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
  }

  @Override
  public DataSource createDataSource() {
    SimpleCache cache = AppController.getMediaCache(cacheSize);
    // Cached spans are read with a FileDataSource, and new data is written by a CacheDataSink in
    // fragments of fragmentSize bytes. The flags make a read wait on a span another reader holds,
    // and bypass the cache after a cache error.
    return new CacheDataSource(cache, upstreamFactory.createDataSource(), new FileDataSource(),
            new CacheDataSink(cache, fragmentSize), CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
  }
}
