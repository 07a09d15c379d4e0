// Stand-in for OneSignal push (a service that is not rebuilt here).
// The push service: b(context) starts its builder, which keeps the handlers it is given; a(result)
// hands an opened notification to the opened handler, as the service does when the user taps one.
package com.onesignal;

import android.content.Context;

public class ak {
    static k openedHandler;
    static j receivedHandler;

    public static a_2 b(Context context) {
        return new a_2();
    }

    public static void a(ad result) {
        if (openedHandler != null) {
            openedHandler.a(result);
        }
    }

    public enum l {
        None, InAppAlert, Notification
    }

    /** Told of each received notification. */
    public interface j {
        void a(ab notification);
    }

    /** Told of each opened notification. */
    public interface k {
        void a(ad result);
    }

    public static class a_2 {
        private k opened;
        private j received;

        public a_2 a(l displayOption) {
            return this;
        }

        public a_2 a(k handler) {
            opened = handler;
            return this;
        }

        public a_2 a(j handler) {
            received = handler;
            return this;
        }

        public void a() {
            openedHandler = opened;
            receivedHandler = received;
        }
    }
}
