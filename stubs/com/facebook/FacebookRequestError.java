// Stand-in for the Facebook SDK's FacebookRequestError (the error of a Graph request); it only
// covers what this project calls.
package com.facebook;

public class FacebookRequestError {
    private final String m_message;

    FacebookRequestError(String message) {
        m_message = message;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + m_message + "}";
    }
}
