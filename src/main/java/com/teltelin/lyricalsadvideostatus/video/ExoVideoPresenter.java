package com.teltelin.lyricalsadvideostatus.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import b.a.h;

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
 * ExoPlayer-backed presenter; player events arrive on ExoPlayer's thread and are reposted to b_2's
 * k handler before touching h.c().
 */
public class ExoVideoPresenter extends b.a.a_2 implements VideoListener, Player.EventListener {

  private Handler handler;
  private SimpleExoPlayer player;
  private MediaSource mediaSource;
  private Runnable bufferPoller;
  private long lastPosition = 0L;
  /**
   * 50 MiB cache limit (50 * 1024 * 1024 = 52,428,800 bytes).
   */
  private long cacheSize = 50 * 1024 * 1024;
  /**
   * Cached files are split into 2 MiB fragments (2,097,152 bytes).
   */
  private long fragmentSize = 2 * 1024 * 1024;


  @Override
    public void r_() {
        player.a(true);
    }

  @Override
  public void b() {
    // Must be created before the poller and the HLS source, which both use this handler.
    handler = new Handler();
    final Context context = h.c().getContext();

      // Buffers 360 s minimum and 600 s maximum, starts playback after 1 s buffered and resumes
      // after a rebuffer once 5 s is buffered.
      player = ExoPlayerFactory.newSimpleInstance(
              new DefaultRenderersFactory(context),
              new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())),
              new DefaultLoadControl(
                      new DefaultAllocator(true, 64 * 1024), 360000, 600000,
                      1000,
                      5000, -1, false));

      CacheDataSourceFactory cacheFactory = new CacheDataSourceFactory(context, cacheSize, fragmentSize);
      String videoUrl=a.toString();
      // Any URL containing ".m3u8" is treated as HLS; everything else goes through the extractor
      // source.
      if(videoUrl.contains(".m3u8")) {
          mediaSource = createMediaSource(videoUrl, cacheFactory);
      }else{
          mediaSource = new ExtractorMediaSource.Factory(cacheFactory)
                  .createMediaSource(Uri.parse(videoUrl));
      }

      player.a((VideoListener) this);
      player.a((Player.EventListener) this);
      player.prepare(mediaSource);
      player.a(true);

      // b_4[1], when present, must be a Boolean; true selects repeat mode 1, false mode 0.
      if (b_4.length > 1) {
          if ((boolean) b_4[1])
              player.a(1);
          else
              player.a(0);
      }

    // Poll and notify ExoPlayer buffer progress
    bufferPoller = new BufferProgressPoller();
    // Starts buffer polling right away; it stops on its own at 100 percent.
    handler.post(bufferPoller);
  }

  private HlsMediaSource createMediaSource(String video, DataSource.Factory cacheFactory) {
    return new HlsMediaSource.Factory(cacheFactory).
            createMediaSource(Uri.parse(video), handler, null);
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      b.a.b_2.a().g = width;
      b.a.b_2.a().h_3 = height;
      b.a.b_2.a().k.post(ExoVideoPresenter::notifyPlaybackReady);
  }

  private static void notifyPlaybackReady() {
    if (h.c() != null) {
      h.c().t();
    }
  }

    @Override
    public void c() {
        player.a(false);
    }

  /**
   * Seeks only when the position differs from the last requested one, so repeated calls with the
   * same value do nothing.
   */
  @Override
  public void a(long duration) {
    if (duration != lastPosition) {
        player.seekTo(duration);
      lastPosition = duration;
      h.c().p = duration;
    }
  }

  @Override
  public void d() {
    if (player != null) {
      player.d();
    }
    // Remove the poller
    if (handler != null) {
      handler.removeCallbacks(bufferPoller);
    }
  }


  @Override
  public long e() {
    // Returns 0 before b() has created the player.
    return player != null ? player.h() : 0;
  }

  @Override
  public long f() {
    return player != null ? player.g() : 0;
  }

  @Override
  public void a(Surface player) {
      this.player.a(player);
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    b.a.b_2.a().k.post(() -> handlePlaybackState(playbackState, playWhenReady));
  }

  private void handlePlaybackState(int playbackState, boolean playWhenReady) {
    if (h.c() == null) {
      return;
    }

    switch (playbackState) {
      // buffering
      case 2: {
        // Restarts polling on rebuffering, since the poller stops itself at 100 percent.
        handler.post(bufferPoller);
        break;
      }
      // ready
      case 3: {
          if (playWhenReady) {
            h.c().e();
        }
        break;
      }
      // ended
      case 4:  {
        h.c().m();
        break;
      }
    }
  }

  @Override
  public void a() {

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
    b.a.b_2.a().k.post(() -> notifyPlaybackError());
  }

  private static void notifyPlaybackError() {
    if (h.c() != null) {
      // Reports every player error with the same fixed pair of codes.
      h.c().b(1000, 1000);
    }
  }

@Override
public void g() {
     b.a.b_2.a().k.post(() -> notifySeekProcessed());
  }

  private static void notifySeekProcessed() {
    if (h.c() != null) {
      h.c().C();
    }
  }
@Override
  public void b(int repeatMode) {

  }

@Override
  public void b(boolean shuffleModeEnabled) {

  }

@Override
  public void c(int positionDiscontinuityReason) {

  }

    /**
     * Posts the buffered percentage every 300 ms until it reaches 100.
     */
    private class BufferProgressPoller implements Runnable {
        @Override
        public void run() {
            int playerBufferState = player.j();
            b.a.b_2.a().k.post(() -> postBufferProgress(playerBufferState));
            if (playerBufferState < 100) {
                handler.postDelayed(bufferPoller, 300);
            } else {
                // This will automatically stop the poller when bufferState reaches 100
                handler.removeCallbacks(bufferPoller);
            }
        }

        private void postBufferProgress(int playerBufferState) {
            if (h.c() != null) {
                h.c().setBufferProgress(playerBufferState);
            }
        }
    }
}
