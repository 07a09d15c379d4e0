package com.teltelin.lyricalsadvideostatus.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;

public class CustomPlayer extends JZVideoPlayerStandard {

    View extraView;
    public LinearLayout socialLayout;
    public ImageView facebookIcon, whatsappIcon, instagramIcon;
    private VideoScreen.OnEndListener listener;

    public CustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's standard player layout with this player's extra views over it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.custom_player;
    }

    public void setListener(VideoScreen.OnEndListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the base class sets up its views, so the extra views can be looked up by id here.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        extraView = findViewById(R.id.extraview);
        socialLayout = (LinearLayout) findViewById(R.id.ll_social);
        facebookIcon = (ImageView) findViewById(R.id.iv_facebook);
        whatsappIcon = (ImageView) findViewById(R.id.iv_whatsapp);
        instagramIcon = (ImageView) findViewById(R.id.iv_instagram);
    }

    @Override
    public void setUp(Object[] url, int defaultUrlIndex, int objectsLooping, Object... objects) {
        super.setUp(url, defaultUrlIndex, objectsLooping, objects);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Hides the loading bar each time a seek completes, after the base handling.
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * On completion, shows the extra view and the social share row, hides the replay text, then
     * notifies the listener if one is set.
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        extraView.setVisibility(View.VISIBLE);
        socialLayout.setVisibility(View.VISIBLE);
        replayTextView.setVisibility(View.GONE);

        // The listener is optional; with none set, completion only changes the views.
        if (listener != null)
            listener.onEnd();
    }

    /**
     * Resets the view for a new start: the extras shown at completion are hidden again.
     */
    @Override
    public void startVideo() {
        super.startVideo();
        extraView.setVisibility(View.GONE);
        socialLayout.setVisibility(View.GONE);
        replayTextView.setVisibility(View.GONE);
    }


}
