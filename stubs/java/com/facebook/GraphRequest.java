// Stand-in for Facebook Login and the Graph API (a sign-in service that is not rebuilt here).
// Nothing signs in by itself: the account (extras "id", "name", "photo") comes in the result Intent
// that the host hands back to onActivityResult, which passes it to the callback manager.
// A "me" request: executeAsync() answers, on the main thread, with the token's profile in the Graph's shape
// (id, name, picture.data.url).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                me.put("id", token.userId);
                me.put("name", token.name);
                if (token.photoUrl != null && parameters.getString("fields", "").contains("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.photoUrl)));
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
