package com.teltelin.lyricalsadvideostatus.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import b.a.i;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;

public class CustomPlayer extends i {

    View extraView;
    public LinearLayout socialLayout;
    public ImageView facebookIcon, whatsappIcon, instagramIcon;
    private VideoScreen.OnEndListener listener;

    public CustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VideoScreen.OnEndListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the base class sets up its views, so the extra views can be looked up by id here.
     */
    @Override
    public void c(Context context) {
        super.c(context);
        extraView = findViewById(R.id.extraview);
        socialLayout = (LinearLayout) findViewById(R.id.ll_social);
        facebookIcon = (ImageView) findViewById(R.id.iv_facebook);
        whatsappIcon = (ImageView) findViewById(R.id.iv_whatsapp);
        instagramIcon = (ImageView) findViewById(R.id.iv_instagram);
    }

    @Override
    public void a(Object[] url, int defaultUrlIndex, int objectsLooping, Object... objects) {
        super.a(url, defaultUrlIndex, objectsLooping, objects);
    }

    @Override
    public void C() {
        super.C();
        // Hides W each time C runs after the base handling.
        W.setVisibility(View.GONE);
    }

    /**
     * On completion, shows the extra view and the social share row, hides ag, then notifies the
     * listener if one is set.
     */
    @Override
    public void m() {
        super.m();
        extraView.setVisibility(View.VISIBLE);
        socialLayout.setVisibility(View.VISIBLE);
        ag.setVisibility(View.GONE);

        // The listener is optional; with none set, completion only changes the views.
        if (listener != null)
            listener.onEnd();
    }

    /**
     * Resets the view for a new start: the extras shown at completion are hidden again.
     */
    @Override
    public void d() {
        super.d();
        extraView.setVisibility(View.GONE);
        socialLayout.setVisibility(View.GONE);
        ag.setVisibility(View.GONE);
    }


}
