// Stand-in for Firebase's FirebaseInstanceId: it covers only what this project calls (FcmClient).
// The registration token is made once for this installation (kept in the app's preferences) after
// FirebaseApp.initializeApp; before that there is none.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFERENCES = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return s_instance;
    }

    public String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return null;
        }
        SharedPreferences preferences = app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
