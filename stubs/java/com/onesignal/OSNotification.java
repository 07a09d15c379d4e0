// Stand-in for OneSignal push (a service that is not rebuilt here).
// A notification and its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
