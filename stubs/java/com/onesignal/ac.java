// Stand-in for OneSignal push (a service that is not rebuilt here).
// The kinds of thing a user does with a notification.
package com.onesignal;

public class ac {
    public enum a {
        Opened, ActionTaken
    }
}
