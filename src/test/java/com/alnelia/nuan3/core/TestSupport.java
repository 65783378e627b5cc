package com.alnelia.nuan3.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.login.LoginManager;
import com.rentefen.nikkitw.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;

/** Starts the game as its launcher does, against the platform stand-in server on loopback. */
public final class TestSupport {
    private static PlatformServer s_server;

    /** The server of this class loader, with the pelsavik.server setting pointing at it. */
    public static PlatformServer server() {
        try {
            if (s_server == null) {
                // Port 0 lets the system pick a free port. Name and key must match what the app
                // sends.
                s_server = PlatformServer.start(0, RuntimeEnvironment.getApplication().getString(R.string.game_name),
                        RuntimeEnvironment.getApplication().getString(R.string.game_key));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // This is set on every call, so the property names this server even when it started
        // earlier.
        System.setProperty("pelsavik.server", s_server.getAddress());
        return s_server;
    }

    /** Forgets the SDK singleton, then creates AppActivity as the launcher does. */
    public static AppActivity startGame() {
        // clear drops earlier requests, so received counts only this test's.
        server().clear();
        resetSdk();
        // This keeps a Facebook session from an earlier test from carrying over.
        LoginManager.getInstance().logOut();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    public static void resetSdk() {
        try {
            // The name must match PelsaVikSdkImpl's field; a rename fails here with
            // IllegalStateException.
            Field instance = PelsaVikSdkImpl.class.getDeclaredField("m_instance");
            instance.setAccessible(true);
            // The receiver is null for a static field.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, where network replies arrive, until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs tasks that worker threads posted since the last pass. The sleep gives
            // replies time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which leaves the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
