// Stand-in for Facebook Login and the Graph API (a sign-in service that is not rebuilt here).
// Nothing signs in by itself: the account (extras "id", "name", "photo") comes in the result Intent
// that the host hands back to onActivityResult, which passes it to the callback manager.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
