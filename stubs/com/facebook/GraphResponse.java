// Stand-in for the Facebook SDK's GraphResponse; it only covers what this project calls.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection {
        NEXT
    }

    private final JSONObject m_json;
    private final FacebookRequestError m_error;
    private final GraphRequest m_next;

    GraphResponse(JSONObject json, FacebookRequestError error, GraphRequest next) {
        m_json = json;
        m_error = error;
        m_next = next;
    }

    public FacebookRequestError getError() {
        return m_error;
    }

    public JSONObject getJSONObject() {
        return m_json;
    }

    /** The request for the next page while friends remain; null on the last page. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return direction == PagingDirection.NEXT ? m_next : null;
    }
}
