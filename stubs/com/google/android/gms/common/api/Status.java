// Stand-in for Google Play services' Status; it only covers what this project calls.
package com.google.android.gms.common.api;

public final class Status {
    private static final int SUCCESS = 0;

    private final int m_statusCode;
    private final String m_message;

    public Status(int statusCode, String message) {
        m_statusCode = statusCode;
        m_message = message;
    }

    public boolean isSuccess() {
        return m_statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + m_statusCode + ", message=" + m_message + "}";
    }
}
