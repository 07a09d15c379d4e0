// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A media cache in a folder.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public class SimpleCache {
    public final File folder;
    public final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File folder, LeastRecentlyUsedCacheEvictor evictor) {
        this.folder = folder;
        this.evictor = evictor;
    }
}
