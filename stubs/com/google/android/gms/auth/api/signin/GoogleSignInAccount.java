// Stand-in for Google Play services' GoogleSignInAccount; it only covers what this project calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String m_id;
    private final String m_email;

    GoogleSignInAccount(String id, String email) {
        m_id = id;
        m_email = email;
    }

    public String getId() {
        return m_id;
    }

    public String getEmail() {
        return m_email;
    }
}
