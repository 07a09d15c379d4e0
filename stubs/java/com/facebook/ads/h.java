// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// A banner view: a() loads it.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class h extends FrameLayout implements a_2 {
    private d_2 listener;

    public h(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(d_2 listener) {
        this.listener = listener;
    }

    public void a() {
        NoFill.fail(this, listener);
    }
}
