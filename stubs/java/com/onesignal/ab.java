// Stand-in for OneSignal push (a service that is not rebuilt here).
// A notification; d is its payload.
package com.onesignal;

public class ab {
    public ae d;
}
