// Stand-in for OneSignal push (a service that is not rebuilt here).
// What a user did with a notification.
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;

    public enum ActionType {
        Opened, ActionTaken
    }
}
