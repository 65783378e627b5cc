/*
 * Starts the game's main screen: the platform SDK is configured from string resources with its
 * social, login, billing and push features on, then the reminder service is started. Activity
 * results go to the SDK first.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rentefen.nikkitw.R;

import java.util.EnumSet;

import tw.com.pelsavik.sdk.PelsaVikSdk;

/**
 * The game's main activity: sets the platform SDK going with every feature and re-arms the daily
 * reminders.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        LogUtils.init(this);

        PelsaVikSdk.InitializeParameters params = new PelsaVikSdk.InitializeParameters();
        params.activity = this;
        params.gameName = getString(R.string.game_name);
        params.gameKey = getString(R.string.game_key);
        // The SDK's test-server choice follows the LogUtils.APP_DBG flag.
        params.isConnectedTestServer = LogUtils.APP_DBG;
        params.enableFlags = EnumSet.of(PelsaVikSdk.EnableFlag.Social, PelsaVikSdk.EnableFlag.LoginClient,
                PelsaVikSdk.EnableFlag.InAppBilling, PelsaVikSdk.EnableFlag.FcmClient);
        // The callback only logs; nothing waits on the billing connection.
        params.inAppBillingServiceConnectedCallback = new PelsaVikSdk.InAppBillingServiceConnectedCallback() {
            @Override
            public void onInAppBillingServiceConnected() {
                Log.i(TAG, "in-app billing service connected");
            }
        };
        // Called only after every parameter is filled, since initialize takes them all at once.
        PelsaVikSdk.getInstance().initialize(params);

        // Without extras the service re-arms the reminders saved last time.
        startService(new Intent(this, AlarmManagerService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return means the SDK did not take the result, so the Activity gets it.
        if (!PelsaVikSdk.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
