// Stand-in for Firebase's FirebaseApp: it covers only what this project calls (FcmClient calls
// initializeApp; the stand-in FirebaseInstanceId reads the app back).
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp s_app;

    private final Context m_context;

    private FirebaseApp(Context context) {
        m_context = context;
    }

    /** The app FirebaseInstanceId makes its token for; null before initializeApp. */
    public static FirebaseApp getInstance() {
        // Firebase's getInstance throws IllegalStateException here instead.
        return s_app;
    }

    public Context getApplicationContext() {
        return m_context;
    }

    public static FirebaseApp initializeApp(Context context) {
        s_app = new FirebaseApp(context.getApplicationContext());
        return s_app;
    }
}
