// Stand-in for Facebook Login and the Graph API (a sign-in service that is not rebuilt here).
// Nothing signs in by itself: the account (extras "id", "name", "photo") comes in the result Intent
// that the host hands back to onActivityResult, which passes it to the callback manager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
