// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A piece of media to play, from a URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
