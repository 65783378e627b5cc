// Stand-in for Google Play services' GoogleSignInResult; it only covers what this project calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount m_account;
    private final Status m_status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        m_account = account;
        m_status = status;
    }

    public boolean isSuccess() {
        return m_status.isSuccess();
    }

    public Status getStatus() {
        return m_status;
    }

    /** The signed-in account, or null when the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return m_account;
    }
}
