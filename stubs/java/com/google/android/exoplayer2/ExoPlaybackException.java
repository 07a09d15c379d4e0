// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
