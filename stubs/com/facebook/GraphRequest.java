// Stand-in for the Facebook SDK's GraphRequest; it only covers what this project calls.
// Requests answer from the user of their access token (see login.LoginManager) and only while
// that token is the current one; otherwise the response carries a FacebookRequestError.
//   /me: the fields of the "fields" parameter (default "id,name"); "permissions" comes as
//     {"data":[{"permission":..,"status":"granted"|"declined"}]}, "picture{url}" as
//     {"picture":{"data":{"url":..}}}, other fields as the user has them.
//   /me/friends: {"data":[..]} with at most "limit" friends (default 25), each with the fields
//     asked for; while friends remain, the response's next-page request (without a callback
//     until setCallback) asks for the next ones.
// executeAsync answers on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken m_accessToken;
    private final boolean m_friends;
    private final int m_offset;
    private Bundle m_parameters = new Bundle();
    private Callback m_callback;

    private GraphRequest(AccessToken accessToken, boolean friends, int offset, Callback callback) {
        m_accessToken = accessToken;
        m_friends = friends;
        m_offset = offset;
        m_callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, false, 0, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, true, 0, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json != null ? json.optJSONArray("data") : null, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        m_parameters = parameters;
    }

    public void setCallback(Callback callback) {
        m_callback = callback;
    }

    /**
     * The Facebook SDK runs executeAsync's request on a background task. This stub runs the whole
     * request, and its callback, as one post to the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (m_callback != null)
                    m_callback.onCompleted(response);
            }
        });
    }

    /**
     * Unlike the Facebook SDK, which sends the request to the Graph API over the network, this
     * stub builds the response from the user JSON held by the access token, and fails any token
     * that is not the current one.
     */
    private GraphResponse execute() {
        if (m_accessToken == null || m_accessToken != AccessToken.getCurrentAccessToken())
            return new GraphResponse(null, new FacebookRequestError("the access token is not valid (logged out)"), null);
        String[] fields = m_parameters.getString("fields", "id,name").split(",");
        JSONObject user = m_accessToken.getUser();
        try {
            if (!m_friends)
                return new GraphResponse(select(user, fields, m_accessToken), null, null);

            JSONArray friends = user.optJSONArray("friends");
            int count = friends != null ? friends.length() : 0;
            int end = Math.min(count, m_offset + Integer.parseInt(m_parameters.getString("limit", "25")));
            JSONArray page = new JSONArray();
            for (int i = m_offset; i < end; i++)
                page.put(select(friends.getJSONObject(i), fields, null));
            GraphRequest next = null;
            if (end < count) {
                next = new GraphRequest(m_accessToken, true, end, null);
                next.setParameters(m_parameters);
            }
            return new GraphResponse(new JSONObject().put("data", page), null, next);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()), null);
        }
    }

    private static JSONObject select(JSONObject user, String[] fields, AccessToken permissionsOf) throws JSONException {
        JSONObject result = new JSONObject();
        for (String field : fields) {
            field = field.trim();
            if (field.equals("permissions") && permissionsOf != null) {
                JSONArray permissions = new JSONArray();
                for (String p : permissionsOf.getGrantedPermissions())
                    permissions.put(new JSONObject().put("permission", p).put("status", "granted"));
                for (String p : permissionsOf.getDeclinedPermissions())
                    permissions.put(new JSONObject().put("permission", p).put("status", "declined"));
                result.put("permissions", new JSONObject().put("data", permissions));
            } else if (field.equals("picture{url}") && user.has("picture")) {
                JSONObject data = new JSONObject().put("url", user.getString("picture"));
                result.put("picture", new JSONObject().put("data", data));
            } else if (user.has(field) && !field.equals("friends")) {
                result.put(field, user.get(field));
            }
        }
        return result;
    }
}
