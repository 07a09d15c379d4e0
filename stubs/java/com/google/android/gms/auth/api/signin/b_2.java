// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// The result of a sign-in: c() succeeded, b() its status, a() the account.
package com.google.android.gms.auth.api.signin;

public class b_2 {
    private final GoogleSignInAccount account;

    b_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public String b() {
        return account != null ? "SUCCESS" : "SIGN_IN_FAILED";
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
