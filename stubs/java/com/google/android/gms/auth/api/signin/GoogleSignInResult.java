// Stand-in for Google Sign-In (a sign-in service that is not rebuilt here). Nothing signs in by
// itself: the account (extras "id", "name", "photo") comes in the result Intent that the host hands
// back to onActivityResult.
// The result of a sign-in: whether it succeeded, its status and the account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public String getStatus() {
        return account != null ? "SUCCESS" : "SIGN_IN_FAILED";
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
