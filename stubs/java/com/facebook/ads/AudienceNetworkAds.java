// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
