// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// A signed-in account: c() its id, e() its display name, h() its photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String displayName, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String c() {
        return id;
    }

    public String e() {
        return displayName;
    }

    public Uri h() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
