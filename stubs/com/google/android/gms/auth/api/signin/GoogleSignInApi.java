// Stand-in for Google Play services' GoogleSignInApi; it only covers what this project calls.
// Sign-in is played through an activity result, as on a phone: getSignInIntent is the sign-in
// screen, an Intent with action "com.google.android.gms.auth.STANDIN_SIGN_IN" and the boolean
// extra "request_email" (whether the client's options ask for the email), which the caller
// starts for a result. getSignInResultFromIntent reads the result: with the String extra "id"
// (and "email") a successful sign-in of that account, otherwise (no data, a cancel) a failed
// Status. signOut reports its Status through the pending result, a failure when the client is
// not connected.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final int SIGN_IN_FAILED = 1;
    private static final int NOT_CONNECTED = 2;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent("com.google.android.gms.auth.STANDIN_SIGN_IN");
        intent.putExtra("request_email", options != null && options.isEmailRequested());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra("id") : null;
        if (id == null)
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "no signed-in account in the result"));
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("email")), new Status(0, "signed in"));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected())
            return new PendingResult<>(new Status(NOT_CONNECTED, "the client is not connected"));
        return new PendingResult<>(new Status(0, "signed out"));
    }
}
