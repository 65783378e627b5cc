/*
 * Starts the game as the launcher does and checks that the SDK was initialized with the app's game
 * name, that its social, login, billing and push parts exist with the expected classes, and that
 * the reminder service was started.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.rentefen.nikkitw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.pelsavik.fcm.FcmClient;
import tw.com.pelsavik.inappbilling.InAppBilling;
import tw.com.pelsavik.login.LoginClient;
import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.social.FacebookAdapter;

/** The start; the README's start command runs it with the app's log on stdout. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startInitializesEverySdkPartAndTheReminders() {
        // startGame clears the server, forgets the SDK singleton and logs out before building the
        // activity, so earlier tests leave no state behind.
        AppActivity activity = TestSupport.startGame();
        PelsaVikSdkImpl sdk = (PelsaVikSdkImpl) PelsaVikSdk.getInstance();

        // Logs the server address that TestSupport placed in the pelsavik.server property.
        Log.i("GameStart", "platform stand-in server at " + System.getProperty("pelsavik.server"));
        assertTrue(sdk.isInitialized());
        // The name comes from the same game_name resource that AppActivity passes to the SDK.
        assertEquals(activity.getString(R.string.game_name), sdk.getApiConnectionInfo().getGameName());
        // A null part would throw in getClass here, before the instanceof checks run.
        for (Object part : new Object[] { sdk.getFacebookAdapter(), sdk.getLoginClient(), sdk.getInAppBilling(), sdk.getFcmClient() }) {
            Log.i("GameStart", part.getClass().getSimpleName() + " created");
        }
        assertTrue(sdk.getFacebookAdapter() instanceof FacebookAdapter);
        assertTrue(sdk.getLoginClient() instanceof LoginClient);
        assertTrue(sdk.getInAppBilling() instanceof InAppBilling);
        assertTrue(sdk.getFcmClient() instanceof FcmClient);
        // The billing service's bind is recorded beside the reminders' start.
        List<ComponentName> started = new ArrayList<>();
        // getNextStartedService removes one intent from the shadow's queue on each call and
        // returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            started.add(intent.getComponent());
        }
        // contains rather than a position check, since the test does not fix the order of the
        // started services.
        assertTrue(started.contains(new ComponentName(activity, AlarmManagerService.class)));
    }
}
