// Stand-in for Google Play services' GoogleApiClient; it only covers what this project calls.
// connect and disconnect take effect at once and isConnected reflects them; nothing in this
// stand-in fails to connect, so the connection-failed listener is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> m_apis = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            m_apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_apis);
        }
    }

    private final Map<Api<?>, Object> m_apis;
    private boolean m_connected = false;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        m_apis = apis;
    }

    public void connect() {
        m_connected = true;
    }

    public void disconnect() {
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }

    /** Stand-in wiring: the options the client was built with for the given API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) m_apis.get(api);
    }
}
