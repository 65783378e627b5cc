// Stand-in for the Facebook SDK's LoginManager; it only covers what this project calls.
// Login is played through an activity result, as on a phone:
//   logInWithReadPermissions starts the login screen for a result with request code 7001: an
//   Intent with action "com.facebook.login.STANDIN_LOGIN" and the String ArrayList extra
//   "permissions" (the read permissions asked for).
//   The result, handed to CallbackManager.onActivityResult, is read as:
//   - String extra "error": a failed login, onError with that message;
//   - RESULT_CANCELED: onCancel;
//   - otherwise String extra "user", the signed-in user as JSON:
//       {"id":..,"name":..,"email":..,"picture":"<url>","ids_for_business":..,
//        "token_for_business":..,"friends":[{"id":..,"name":..,"picture":"<url>"},..]}
//     and String ArrayList extra "granted_permissions" (the permissions asked for and not in it
//     count as declined): a new current AccessToken for that user, onSuccess.
// logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 7001;
    private static final LoginManager s_instance = new LoginManager();

    private ArrayList<String> m_requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Nothing checks that these are read permissions, though the SDK throws FacebookException
        // for publish ones.
        m_requested = new ArrayList<>(permissions);
        Intent intent = new Intent("com.facebook.login.STANDIN_LOGIN");
        intent.putStringArrayListExtra("permissions", m_requested);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the current token is cleared here, while the SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra("error") : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String user = data != null ? data.getStringExtra("user") : null;
        if (user == null) {
            callback.onError(new FacebookException("the login result carries no user"));
            return;
        }
        JSONObject userJson;
        try {
            userJson = new JSONObject(user);
        } catch (JSONException e) {
            callback.onError(new FacebookException("bad user in the login result: " + e.getMessage()));
            return;
        }
        ArrayList<String> granted = data.getStringArrayListExtra("granted_permissions");
        if (granted == null)
            granted = new ArrayList<>();
        ArrayList<String> declined = new ArrayList<>(m_requested);
        declined.removeAll(granted);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userJson, granted, declined);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
