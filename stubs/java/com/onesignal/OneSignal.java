// Stand-in for OneSignal push (a service that is not rebuilt here).
// The push service: startInit(context) starts its builder, which keeps the handlers it is given;
// openNotification(result) hands an opened notification to the opened handler, as the service does
// when the user taps one.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void openNotification(OSNotificationOpenResult result) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    /** Told of each received notification. */
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** Told of each opened notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
        }
    }
}
