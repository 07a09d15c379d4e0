// Stand-in for Facebook Login and the Graph API (a sign-in service that is not rebuilt here).
// Nothing signs in by itself: the account (extras "id", "name", "photo") comes in the result Intent
// that the host hands back to onActivityResult, which passes it to the callback manager.
// The token of a signed-in account, with the profile the Graph stand-in answers from.
package com.facebook;

public class AccessToken {
    final String userId;
    final String name;
    final String photoUrl;

    public AccessToken(String userId, String name, String photoUrl) {
        this.userId = userId;
        this.name = name;
        this.photoUrl = photoUrl;
    }
}
