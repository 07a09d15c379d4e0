// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The network's start: a(context) initializes it.
package com.facebook.ads;

import android.content.Context;

public class i {
    public static void a(Context context) {
    }
}
