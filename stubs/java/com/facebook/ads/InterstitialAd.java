// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// An interstitial; never loaded, it shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.fail(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
