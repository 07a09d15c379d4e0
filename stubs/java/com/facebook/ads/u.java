// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The listener of a native ad; d(ad) is the media downloaded.
package com.facebook.ads;

public interface u extends d_2 {
    void d(a_2 ad);
}
