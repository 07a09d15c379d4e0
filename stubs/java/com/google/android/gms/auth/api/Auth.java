// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// e names the sign-in API to a client; h (from a_2) is the API itself.
package com.google.android.gms.auth.api;

public class Auth extends a_2 {
    public static final String e = "Auth.GOOGLE_SIGN_IN_API";
}
