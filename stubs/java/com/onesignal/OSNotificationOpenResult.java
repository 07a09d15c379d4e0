// Stand-in for OneSignal push (a service that is not rebuilt here).
// An opened notification and the action taken on it.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
