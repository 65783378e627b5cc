// Stand-in for the Facebook SDK's AccessToken; it only covers what this project calls.
// A token belongs to the user a login result carried (see login.LoginManager); Graph requests
// answer from that user while the token is the current one.
package com.facebook;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken s_current = null;

    private final String m_token;
    private final JSONObject m_user;
    private final Set<String> m_granted;
    private final Set<String> m_declined;

    /** Stand-in wiring: made by the login manager from a login result. */
    public AccessToken(String token, JSONObject user, Collection<String> granted, Collection<String> declined) {
        m_token = token;
        m_user = user;
        m_granted = new HashSet<>(granted);
        m_declined = new HashSet<>(declined);
    }

    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    /** Stand-in wiring: set by a login, cleared (null) by logOut. */
    public static void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }

    public String getToken() {
        return m_token;
    }

    JSONObject getUser() {
        return m_user;
    }

    Set<String> getGrantedPermissions() {
        return m_granted;
    }

    Set<String> getDeclinedPermissions() {
        return m_declined;
    }
}
