// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// h is the sign-in API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class a_2 {
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
