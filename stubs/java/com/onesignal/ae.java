// Stand-in for OneSignal push (a service that is not rebuilt here).
// A notification's payload: d its title, f its additional data, k its launch URL.
package com.onesignal;

import org.json.JSONObject;

public class ae {
    public String d;
    public JSONObject f;
    public String k;
}
