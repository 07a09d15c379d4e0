// Stand-in for OneSignal push (a service that is not rebuilt here).
// An opened notification: a is the notification, b the action, whose a is its kind.
package com.onesignal;

public class ad {
    public ab a;
    public Action b;

    public static class Action {
        public ac.a a;
    }
}
