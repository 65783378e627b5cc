/*
 * Robolectric tests of how the SDK's in-app billing follows the game activity's life. Setting up
 * AppActivity makes the SDK hold an InAppBilling, bind exactly one service connection and run the
 * game's connected callback once. Destroying the activity unbinds that same connection, and a new
 * activity gets a different billing object. A bindService that throws makes initialize fail, and
 * initializing without the InAppBilling flag binds nothing. Each test starts with
 * TestSupport.resetSdk, and results are read from the shadow application's bound and unbound
 * connection lists and from ShadowLog.
 */
package tw.com.pelsavik.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Looper;

import com.alnelia.nuan3.core.AppActivity;
import com.alnelia.nuan3.core.TestSupport;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    /**
     * Shadow of the Robolectric application; it records every service bind and unbind and can be
     * set to throw from bindService.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** How often the game's inAppBillingServiceConnectedCallback has run. */
    private static long gameCallbacks() {
        // Idles the main looper first so that a connected callback posted there has run before its
        // log lines are counted; the count covers the whole test, so it only grows.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("AppActivity").stream()
                .filter(log -> log.msg.equals("in-app billing service connected")).count();
    }

    @Test
    public void mainActivityBindsTheStoreUntilDestroyedAndAgainWhenRecreated() {
        TestSupport.server();
        TestSupport.resetSdk();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        PelsaVikSdkImpl sdk = (PelsaVikSdkImpl) PelsaVikSdk.getInstance();
        Object billing = sdk.getInAppBilling();
        assertTrue(billing instanceof InAppBilling);
        assertEquals(1, gameCallbacks());
        // A copy of the connections bound by the first activity, kept for the later comparison
        // with the unbound list.
        List<ServiceConnection> bound = new ArrayList<>(app.getBoundServiceConnections());
        assertEquals(1, bound.size());

        // Runs the lifecycle in order through pause and stop to destroy; the SDK must release the
        // billing binding here.
        game.pause().stop().destroy();
        assertEquals(bound, app.getUnboundServiceConnections());
        assertTrue(app.getBoundServiceConnections().isEmpty());

        // A second activity must build a fresh billing object and run the callback again, so the
        // running count goes from 1 to 2.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNotSame(billing, sdk.getInAppBilling());
        assertEquals(2, gameCallbacks());
    }

    /**
     * Fixed game name and key with exactly one enable flag, so each test chooses whether billing
     * is requested.
     */
    private static PelsaVikSdk.InitializeParameters params(Activity activity, PelsaVikSdk.EnableFlag flag) {
        PelsaVikSdk.InitializeParameters params = new PelsaVikSdk.InitializeParameters();
        params.activity = activity;
        params.gameName = "game";
        params.gameKey = "key";
        params.enableFlags = EnumSet.of(flag);
        return params;
    }

    @Test
    public void aRefusedBindFailsInitializeAndTheDestroyStillRuns() {
        TestSupport.resetSdk();
        // From here every bindService throws this SecurityException, which is a RuntimeException,
        // the type initialize is expected to throw.
        app.setThrowInBindService(new SecurityException("billing not allowed"));
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        PelsaVikSdk.InitializeParameters params = params(main.get(), PelsaVikSdk.EnableFlag.InAppBilling);

        assertThrows(RuntimeException.class, () -> PelsaVikSdk.getInstance().initialize(params));
        assertFalse(PelsaVikSdk.getInstance().isInitialized());
        // The test passes only if tearing the activity down after the failed initialize throws
        // nothing.
        main.pause().stop().destroy();
    }

    @Test
    public void initializeWithoutTheFlagBuildsNone() {
        TestSupport.resetSdk();
        // One-element array so the callback lambda can record a call.
        boolean[] connected = { false };
        PelsaVikSdk.InitializeParameters params = params(Robolectric.buildActivity(Activity.class).setup().get(),
                PelsaVikSdk.EnableFlag.FcmClient);
        params.inAppBillingServiceConnectedCallback = () -> connected[0] = true;
        PelsaVikSdk.getInstance().initialize(params);
        // Idles the main looper so a callback posted there would already have set the flag.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertEquals(false, connected[0]);
    }
}
