// Stand-in for Google Play services' GoogleSignInOptions; it only covers what this project calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    /**
     * Only the email request is kept; the real options also hold requested scopes.
     */
    private final boolean m_requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        m_requestEmail = requestEmail;
    }

    boolean isEmailRequested() {
        return m_requestEmail;
    }

    public static final class Builder {
        private boolean m_requestEmail;

        public Builder(GoogleSignInOptions options) {
            m_requestEmail = options.m_requestEmail;
        }

        public Builder requestEmail() {
            m_requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(m_requestEmail);
        }
    }
}
