// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
