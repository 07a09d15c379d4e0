// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// It plays its source as a clip of DURATION_MS without decoding it: prepare reports buffering then
// ready, and the clip ends (or starts again in repeat mode one) once its time has run while
// playing. Listeners are told on the thread that made the player.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    public static final long DURATION_MS = 10000;

    private final Handler handler = new Handler();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final Runnable end = this::end;
    private MediaSource source;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode;
    private long position;
    private long playingSince;

    SimpleExoPlayer() {
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        this.source = source;
        position = 0;
        report(Player.STATE_BUFFERING);
        handler.post(() -> {
            if (this.source == source) {
                report(Player.STATE_READY);
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
                schedule();
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        schedule();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(positionMs, DURATION_MS));
        schedule();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onSeekProcessed();
        }
    }

    /**
     * Volume is ignored in this stub, while ExoPlayer applies it to the audio it plays.
     */
    public void setVolume(float volume) {
    }

    /**
     * The surface is ignored here, so nothing is ever drawn, while ExoPlayer renders the decoded
     * video onto it.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void release() {
        handler.removeCallbacks(end);
        source = null;
        state = Player.STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    public long getCurrentPosition() {
        if (state == Player.STATE_READY && playWhenReady) {
            return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    public long getDuration() {
        return source == null ? 0 : DURATION_MS;
    }

    /**
     * This stub reports only 0 or 100, while ExoPlayer reports how much of the media has actually
     * been loaded.
     */
    public int getBufferedPercentage() {
        return state == Player.STATE_READY || state == Player.STATE_ENDED ? 100 : 0;
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (state == Player.STATE_READY && playWhenReady) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MS - position);
        }
    }

    private void end() {
        position = 0;
        if (repeatMode == Player.REPEAT_MODE_ONE) {
            schedule();
        } else {
            report(Player.STATE_ENDED);
        }
    }

    private void report(int newState) {
        state = newState;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
