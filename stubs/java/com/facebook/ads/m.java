// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// An interstitial: a(listener) sets the listener, a() loads, c() is loaded, d() shows.
package com.facebook.ads;

import android.content.Context;

public class m implements a_2 {
    private p listener;

    public m(Context context, String placementId) {
    }

    public void a(p listener) {
        this.listener = listener;
    }

    public void a() {
        NoFill.fail(this, listener);
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
