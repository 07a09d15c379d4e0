// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// A signed-in account: its id, display name and photo.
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

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
