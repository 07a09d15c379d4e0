// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// Every load ends, on the main thread, in the listener's failure callback.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void fail(final a_2 ad, final d_2 listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(ad, c_2.NO_FILL));
        }
    }
}
