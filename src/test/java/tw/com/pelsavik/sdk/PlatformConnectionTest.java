/*
 * Robolectric tests of the SDK's exchanges with the platform server. They check that a guest login
 * returns the server's serial and a fresh token and posts a log and a push, and that a
 * login-success listener may unregister itself during its own call. They also check the failure
 * messages for a bad guest id and a differently keyed server, and what sendLog needs before it
 * posts. guestLogin runs one login and waits on the shared m_result slot, and logged searches the
 * PelsaVikSdk log tag. TestSupport.server() is called after every test, including the one that
 * points the pelsavik.server property at another server.
 */
package tw.com.pelsavik.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnelia.nuan3.core.TestSupport;
import com.rentefen.nikkitw.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platformserver.PlatformServer;
import tw.com.pelsavik.login.LoginClient;
import tw.com.pelsavik.login.LoginResult;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkListeners;

@RunWith(RobolectricTestRunner.class)
public class PlatformConnectionTest {
    private final LoginResult[] m_result = new LoginResult[1];

    @After
    public void pointAtTheTestServer() {
        TestSupport.server();
    }

    /**
     * Clears the slot before starting, so a result left by an earlier login is not taken for this
     * one.
     */
    private LoginResult guestLogin(Activity activity, String guestId) {
        m_result[0] = null;
        LoginClient.getInstance().setGuestId(guestId);
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_GUEST, r -> m_result[0] = r);
        TestSupport.waitFor(() -> m_result[0] != null);
        return m_result[0];
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("PelsaVikSdk").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void guestLoginGetsTheServersSerialAndLogsIt() {
        Activity activity = TestSupport.startGame();
        PlatformServer server = TestSupport.server();

        LoginResult first = guestLogin(activity, "guest-1");
        assertTrue(first.getMessage(), first.isSuccess());
        assertEquals(first.getJoybombSN(), PelsaVikSdk.getInstance().getJoybombSN());
        // The log and push posts may arrive after the login result, so the test waits for both.
        // The login's own log event carries EVENTID 9002.
        TestSupport.waitFor(() -> server.received("Log.aspx").size() == 1 && server.received("Push.aspx").size() == 1);
        assertEquals("9002", server.received("Log.aspx").get(0).get("EVENTID"));

        // Logging in again with the same guest id keeps the serial but must issue a new token.
        LoginResult again = guestLogin(activity, "guest-1");
        assertEquals(first.getJoybombSN(), again.getJoybombSN());
        assertNotEquals(first.getJoybombToken(), again.getJoybombToken());

        LoginClient.getInstance().logout();
        m_result[0] = null;
        // The slot is read right after login with no wait, so the failure must be reported before
        // login returns; after logout there is no usable guest id.
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_GUEST, r -> m_result[0] = r);
        assertEquals("invalid guest id", m_result[0].getMessage());
    }

    @Test
    public void aListenerThatUnregistersItselfAtLoginLeavesTheNextOneItsCall() {
        Activity activity = TestSupport.startGame();
        PelsaVikSdkListeners listeners = ((PelsaVikSdkImpl) PelsaVikSdk.getInstance()).getListeners();
        // calls[0] counts the listener that unregisters itself and calls[1] the one that stays.
        // After two logins they must be 1 and 2, which shows the removal during the first dispatch
        // did not skip the second listener.
        int[] calls = new int[2];
        listeners.register(new PelsaVikSdkListeners.LoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                calls[0]++;
                listeners.unregister(this);
            }
        });
        listeners.register((PelsaVikSdkListeners.LoginSuccessListener) () -> calls[1]++);

        guestLogin(activity, "guest-4");
        guestLogin(activity, "guest-4");
        assertArrayEquals(new int[] { 1, 2 }, calls);
    }

    @Test
    public void failedLoginsGiveFailedResults() throws Exception {
        Activity activity = TestSupport.startGame();

        // An empty guest id fails with "invalid guest id".
        LoginResult empty = guestLogin(activity, "");
        assertFalse(empty.isSuccess());
        assertEquals("invalid guest id", empty.getMessage());

        // A server that holds another key answers resultCode 0.
        PlatformServer other = PlatformServer.start(0, activity.getString(R.string.game_name), "another key");
        // Points the SDK at the differently keyed server for the rest of this test. A refused
        // login leaves no serial behind.
        System.setProperty("pelsavik.server", other.getAddress());
        LoginResult refused = guestLogin(activity, "guest-2");
        assertFalse(refused.isSuccess());
        assertEquals("sign mismatch", refused.getMessage());
        assertNull(PelsaVikSdk.getInstance().getJoybombSN());
    }

    @Test
    public void sendLogNeedsInitializeAndLogin() {
        // Without initialize, sendLog only logs a warning.
        TestSupport.resetSdk();
        PelsaVikSdk.getInstance().sendLog("1001", "1", "{}", "1.0");
        assertTrue(logged("has not been initialized"));

        Activity activity = TestSupport.startGame();
        PlatformServer server = TestSupport.server();
        // After initialize but before any login, sendLog is refused because there is no serial
        // yet.
        PelsaVikSdk.getInstance().enableDebugLogging(true);
        PelsaVikSdk.getInstance().sendLog("1001", "1", "{}", "1.0");
        assertTrue(logged("joybombSN is empty"));

        guestLogin(activity, "guest-3");
        PelsaVikSdk.getInstance().sendLog("1001", "7", "{\"a\":\"b c\"}", "1.0");
        // The login's own log and this one, each answered as validly signed.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("PelsaVikSdk").stream()
                .filter(item -> item.msg.startsWith("[JLogger] {\"resultCode\":1")).count() == 2);
        // Log.aspx also holds the login's own 9002 event, so this log is picked out by its event
        // id.
        Map<String, String> log = server.received("Log.aspx").stream()
                .filter(fields -> "1001".equals(fields.get("EVENTID"))).findFirst().get();
        assertEquals("7", log.get("SERVERID"));
        // The JSON is form-encoded: { becomes %7B, " becomes %22, : becomes %3A, the space becomes
        // + and } becomes %7D.
        assertEquals("%7B%22a%22%3A%22b+c%22%7D", log.get("JSON"));
    }
}
