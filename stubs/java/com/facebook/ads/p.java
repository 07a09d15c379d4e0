// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The listener of an interstitial; d(ad) displayed, e(ad) dismissed.
package com.facebook.ads;

public interface p extends d_2 {
    void d(a_2 ad);

    void e(a_2 ad);
}
