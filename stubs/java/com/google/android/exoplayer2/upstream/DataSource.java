// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A source of media bytes, and the factory that makes one.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
