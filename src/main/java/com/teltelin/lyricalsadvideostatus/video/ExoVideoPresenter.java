/*
 * Plays the current player view's URL with ExoPlayer for the JZ video library, reading through the
 * disk-caching data source factory. prepare() must run first: it creates the player, the media
 * source and a handler on the calling thread, and the other control methods use that player.
 * ExoPlayer callbacks are reposted to the media manager's main-thread handler and forwarded to
 * whichever player view is current, if there is one. A poller reports the buffered percentage
 * every 300 ms until it reaches 100, and the preparing flag lets seekTo drop the repeated seek
 * made during the ready notification.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * ExoPlayer-backed presenter; player events arrive on ExoPlayer's thread and are reposted to the
 * media manager's main-thread handler before touching the current player.
 */
public class ExoVideoPresenter extends cn.jzvd.JZMediaInterface implements VideoListener, Player.EventListener {

  /**
   * Created in prepare() on the looper of the calling thread. It runs the buffer poller and is
   * passed to the HLS source.
   */
  private Handler handler;
  private SimpleExoPlayer player;
  private MediaSource mediaSource;
  private Runnable bufferPoller;
  /**
   * The last position requested through seekTo. It starts at 0, so a seek to 0 made during the
   * first ready notification is skipped.
   */
  private long lastPosition = 0L;
  /**
   * True while the player view handles a ready state, whose prepare step asks again for the last
   * seek.
   */
  private boolean preparing;
  /**
   * Cache limit of 50 MiB and write fragments of 2 MiB, handed to CacheDataSourceFactory in
   * prepare().
   */
  private long cacheSize = 50 * 1024 * 1024;
  private long fragmentSize = 2 * 1024 * 1024;


  @Override
    public void start() {
        // Needs prepare() to have created the player; it resumes playback by setting
        // play-when-ready.
        player.setPlayWhenReady(true);
    }

  @Override
  public void prepare() {
    handler = new Handler();
    final Context context = JZVideoPlayerManager.getCurrentJzvd().getContext();

      // Load control: 64 KiB allocator segments, buffer at least 360 s and at most 600 s ahead,
      // and start after 1 s is buffered, or after 5 s following a rebuffer. -1 leaves the target
      // byte size to the library, and the time thresholds do not override the size limit.
      player = ExoPlayerFactory.newSimpleInstance(
              new DefaultRenderersFactory(context),
              new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())),
              new DefaultLoadControl(
                      new DefaultAllocator(true, 64 * 1024), 360000, 600000,
                      1000,
                      5000, -1, false));

      CacheDataSourceFactory cacheFactory = new CacheDataSourceFactory(context, cacheSize, fragmentSize);
      String videoUrl=currentDataSource.toString();
      if(videoUrl.contains(".m3u8")) {
          mediaSource = createMediaSource(videoUrl, cacheFactory);
      }else{
          mediaSource = new ExtractorMediaSource.Factory(cacheFactory)
                  .createMediaSource(Uri.parse(videoUrl));
      }

      // This object receives the size and state events, and playback starts as soon as the player
      // is ready.
      player.addVideoListener(this);
      player.addListener(this);
      player.prepare(mediaSource);
      player.setPlayWhenReady(true);

      // dataSourceObjects[1], when present, must be a Boolean; true selects repeat one, false repeat off.
      if (dataSourceObjects.length > 1) {
          if ((boolean) dataSourceObjects[1])
              player.setRepeatMode(Player.REPEAT_MODE_ONE);
          else
              player.setRepeatMode(Player.REPEAT_MODE_OFF);
      }

    // Poll and notify ExoPlayer buffer progress
    bufferPoller = new BufferProgressPoller();
    // The first poll runs at once; buffering states post it again later.
    handler.post(bufferPoller);
  }

  private HlsMediaSource createMediaSource(String video, DataSource.Factory cacheFactory) {
    return new HlsMediaSource.Factory(cacheFactory).
            createMediaSource(Uri.parse(video), handler, null);
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      JZMediaManager.instance().currentVideoWidth = width;
      JZMediaManager.instance().currentVideoHeight = height;
      // The size is stored on the media manager before the main-thread post, so the view has the
      // new values when it is notified.
      JZMediaManager.instance().mainThreadHandler.post(ExoVideoPresenter::notifyPlaybackReady);
  }

  /**
   * Runs on the main thread and does nothing when no player view is current, as do the error and
   * seek notifications below.
   */
  private static void notifyPlaybackReady() {
    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
      JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
    }
  }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        // Reports play-when-ready, so it stays true while buffering and is false before prepare().
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only the left value is applied, to the whole player.
        player.setVolume(leftVolume);
    }

  /**
   * Every ready state runs the player view's prepare step, which asks again for the last seek; that
   * repeat is skipped. Any other request seeks, even to the position asked for before.
   */
  @Override
  public void seekTo(long duration) {
    // Example: with lastPosition at 5000, a request for 5000 made while preparing is true does
    // nothing. The same request outside the ready notification, or a request for 6000 at any time,
    // seeks.
    if (duration != lastPosition || !preparing) {
        player.seekTo(duration);
      lastPosition = duration;
      // The target is also stored on the current view as its seekToInAdvance value.
      JZVideoPlayerManager.getCurrentJzvd().seekToInAdvance = duration;
    }
  }

  @Override
  public void release() {
    // The guards let release run even if prepare() never did. Removing the poller stops further
    // buffer reports from the handler.
    if (player != null) {
      player.release();
    }
    // Remove the poller
    if (handler != null) {
      handler.removeCallbacks(bufferPoller);
    }
  }


  @Override
  public long getCurrentPosition() {
    // Returns 0 before prepare() has created the player.
    return player != null ? player.getCurrentPosition() : 0;
  }

  @Override
  public long getDuration() {
    return player != null ? player.getDuration() : 0;
  }

  @Override
  public void setSurface(Surface player) {
      // The parameter named player is the surface; this.player is the ExoPlayer.
      this.player.setVideoSurface(player);
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // State events are forwarded on the main thread with the values captured here.
    JZMediaManager.instance().mainThreadHandler.post(() -> handlePlaybackState(playbackState, playWhenReady));
  }

  /**
   * The idle state is ignored, as is the ready state while play-when-ready is false.
   */
  private void handlePlaybackState(int playbackState, boolean playWhenReady) {
    if (JZVideoPlayerManager.getCurrentJzvd() == null) {
      return;
    }

    switch (playbackState) {
      // buffering
      case 2: {
        // Restarts the poller, which stops itself once the buffer reaches 100.
        handler.post(bufferPoller);
        break;
      }
      // ready
      case 3: {
          if (playWhenReady) {
            preparing = true;
            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
            preparing = false;
        }
        break;
      }
      // ended
      case 4:  {
        // Hands over to the view's completion handling; CustomPlayer, for example, shows its share
        // row there.
        JZVideoPlayerManager.getCurrentJzvd().onAutoCompletion();
        break;
      }
    }
  }

  /**
   * Events from the listener interfaces that need no action here.
   */
  @Override
  public void onRenderedFirstFrame() {

  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

  }

  @Override
  public void onTracksChanged(TrackGroupArray group, TrackSelectionArray trackSelections) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // Any playback error reaches the view as onError with the fixed values 1000, 1000; the
    // exception itself is not passed on.
    JZMediaManager.instance().mainThreadHandler.post(() -> notifyPlaybackError());
  }

  private static void notifyPlaybackError() {
    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
      JZVideoPlayerManager.getCurrentJzvd().onError(1000, 1000);
    }
  }

@Override
public void onSeekProcessed() {
     // The view's seek completion, such as CustomPlayer hiding its loading bar, runs on the main
     // thread.
     JZMediaManager.instance().mainThreadHandler.post(() -> notifySeekProcessed());
  }

  private static void notifySeekProcessed() {
    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
      JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
    }
  }
@Override
  public void onRepeatModeChanged(int repeatMode) {

  }

@Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

  }

@Override
  public void onPositionDiscontinuity(int positionDiscontinuityReason) {

  }

    private class BufferProgressPoller implements Runnable {
        @Override
        public void run() {
            // Read on the handler's thread and reported on the main thread. For example, at 40 the
            // view gets 40 and the poll repeats 300 ms later; at 100 the poll stops.
            int playerBufferState = player.getBufferedPercentage();
            JZMediaManager.instance().mainThreadHandler.post(() -> postBufferProgress(playerBufferState));
            if (playerBufferState < 100) {
                handler.postDelayed(bufferPoller, 300);
            } else {
                // This will automatically stop the poller when bufferState reaches 100
                handler.removeCallbacks(bufferPoller);
            }
        }

        private void postBufferProgress(int playerBufferState) {
            if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(playerBufferState);
            }
        }
    }
}
