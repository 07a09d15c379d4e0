// Stand-in for OneSignal push (a service that is not rebuilt here).
// A notification's title, additional data and launch URL.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public JSONObject additionalData;
    public String launchURL;
}
