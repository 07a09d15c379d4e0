// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// GOOGLE_SIGN_IN_API names the sign-in API to a client; GoogleSignInApi is the API itself.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
