// Stand-in for the Facebook SDK's LoginResult; it only covers what this project calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken m_accessToken;

    LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_accessToken;
    }
}
