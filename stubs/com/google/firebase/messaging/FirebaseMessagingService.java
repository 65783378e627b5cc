// Stand-in for Firebase's FirebaseMessagingService: it covers only what this project calls
// (FcmClient.MessagingService). The host delivers a push by starting the service with the
// message's data as string extras; they reach onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        final Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
