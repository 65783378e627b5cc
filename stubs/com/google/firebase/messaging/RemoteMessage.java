// Stand-in for Firebase's RemoteMessage: it covers only what this project calls (getData).
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> m_data;

    RemoteMessage(Map<String, String> data) {
        m_data = data;
    }

    public Map<String, String> getData() {
        return m_data;
    }
}
