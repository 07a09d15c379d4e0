// Stand-in for Facebook Login and the Graph API (a sign-in service that is not rebuilt here).
// Nothing signs in by itself: the account (extras "id", "name", "photo") comes in the result Intent
// that the host hands back to onActivityResult, which passes it to the callback manager.
// The callback manager: Factory.create() makes one; onActivityResult hands it an activity result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final int LOGIN_REQUEST = 64206;

    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public void register(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("id") == null) {
            callback.onError(new FacebookException("No account in the login result"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("id"),
                    data.getStringExtra("name"), data.getStringExtra("photo"))));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
