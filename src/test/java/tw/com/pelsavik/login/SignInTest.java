/*
 * Robolectric tests of Facebook and Google sign-in, binding a guest to Facebook, and the Facebook
 * friend list, invite and share calls, all run on a game activity from TestSupport.startGame. Each
 * flow that opens a screen for a result is found through the shadow activity by answer, which
 * replies with a result code and an Intent whose extras stand for what that screen returns. The
 * callbacks write into the one-slot result array, and await polls until it is filled and then
 * clears it, so each await takes exactly one result. What the SDK posted is then read back from
 * TestSupport.server().
 */
package tw.com.pelsavik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alnelia.nuan3.core.AppActivity;
import com.alnelia.nuan3.core.TestSupport;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.social.FacebookAdapter;

/** Facebook and Google sign-in through the activity results, as AppActivity hands them to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Facebook user handed back by the login screen. It has three friends, the second without
     * a picture, and an ids_for_business value with a space that the server receives form-encoded
     * as "a+b".
     */
    private static final String ME = "{\"id\":\"fb1\",\"name\":\"Ann\",\"email\":\"ann@example.com\",\"picture\":\"http://pic/ann\","
            + "\"ids_for_business\":\"a b\",\"token_for_business\":\"tb1\",\"friends\":[{\"id\":\"f1\",\"name\":\"Bo\","
            + "\"picture\":\"http://pic/bo\"},{\"id\":\"f2\",\"name\":\"Cy\"},{\"id\":\"f3\",\"name\":\"Di\"}]}";

    private AppActivity activity;
    /**
     * Shared by every callback, including Recorder, and emptied by await. It must be null before a
     * flow starts, or await returns at once.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        activity = TestSupport.startGame();
    }

    /**
     * Waits for a value, takes it and clears the slot for the next flow. The unchecked cast means
     * the caller's type must match what the callback stored, or the caller gets a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T> T await() {
        TestSupport.waitFor(() -> result[0] != null);
        T r = (T) result[0];
        result[0] = null;
        return r;
    }

    /** Waits for the next screen started for a result, answers it, and returns what was started. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        // One-element array so the polling lambda can hand the started screen back.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns, so each call answers one
        // new screen, and a flow with two screens needs two calls.
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Delivers the result to the activity's onActivityResult, which is where AppActivity
        // passes it to the SDK.
        shadowOf(activity).receiveResult(started[0].intent, resultCode, data);
        return started[0];
    }

    private static Intent facebookUser(String... granted) {
        return new Intent().putExtra("user", ME).putStringArrayListExtra("granted_permissions", new ArrayList<>(Arrays.asList(granted)));
    }

    /**
     * Suits only flows that open exactly one screen before giving a result.
     */
    private LoginResult login(int type, int resultCode, Intent data) {
        LoginClient.getInstance().login(activity, type, r -> result[0] = r);
        answer(resultCode, data);
        return await();
    }

    /**
     * Answers no screen, so it only suits cases where the bind ends before any login screen opens,
     * such as not being logged in or not being a guest.
     */
    private BindResult bind() {
        LoginClient.getInstance().bindWithFacebook(activity, r -> result[0] = r);
        return await();
    }

    @Test
    public void facebookLoginPostsTheProfileAndSucceeds() {
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_FACEBOOK, r -> result[0] = r);
        ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, facebookUser("email", "user_friends"));
        LoginResult r = await();

        // The login screen must have been asked for both email and user_friends.
        assertEquals(Arrays.asList("email", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        assertTrue(r.getMessage(), r.isSuccess());
        assertEquals(LoginClient.LOGIN_TYPE_FACEBOOK, r.getLoginType());
        // Exactly one sign-in post to the server, carrying the profile's id, email and business
        // fields.
        List<Map<String, String>> posted = TestSupport.server().received("ThirdPartyAuthN.aspx");
        assertEquals(1, posted.size());
        assertEquals("fb1", posted.get(0).get("FBScopeID"));
        assertEquals("ann@example.com", posted.get(0).get("Email"));
        assertEquals("a+b", posted.get(0).get("ids_for_business"));
        assertEquals("tb1", posted.get(0).get("token_for_business"));
    }

    @Test
    public void declinedPermissionAsksAgainLogoutSignsOutAndCancelFails() {
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_FACEBOOK, r -> result[0] = r);
        // Only email is granted here, so user_friends counts as declined and the client opens a
        // second screen. The result comes only after that second answer.
        answer(Activity.RESULT_OK, facebookUser("email"));
        answer(Activity.RESULT_OK, facebookUser("email", "user_friends"));
        LoginResult r = await();
        assertTrue(r.getMessage(), r.isSuccess());
        assertEquals("Ann", FacebookAdapter.getInstance().getUser().getName());

        // Logout must clear both the current access token and the adapter's user.
        LoginClient.getInstance().logout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FacebookAdapter.getInstance().getUser());

        // A cancelled screen fails with the cancel message.
        r = login(LoginClient.LOGIN_TYPE_FACEBOOK, Activity.RESULT_CANCELED, null);
        assertFalse(r.isSuccess());
        assertEquals("user cancel from facebook login", r.getMessage());

        // An "error" extra fails the login even with RESULT_OK.
        r = login(LoginClient.LOGIN_TYPE_FACEBOOK, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertFalse(r.isSuccess());
        assertEquals("error from facebook login", r.getMessage());

        // Declined again when asked once more, the login ends as cancelled instead of asking on.
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_FACEBOOK, loginResult -> result[0] = loginResult);
        answer(Activity.RESULT_OK, facebookUser("email"));
        answer(Activity.RESULT_OK, facebookUser("email"));
        r = await();
        assertFalse(r.isSuccess());
        assertEquals("user cancel from facebook login", r.getMessage());
    }

    @Test
    public void googleLoginThroughActivityResultThenLogoutAndFailedSignIn() {
        // Debug logging is turned on before the flow, and the logout step below is checked only by
        // waiting for its log line.
        PelsaVikSdk.getInstance().enableDebugLogging(true);
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_GOOGLE, r -> result[0] = r);
        ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("email", "g@example.com"));
        LoginResult r = await();

        // The Google sign-in screen is started with request code 155.
        assertEquals(155, screen.requestCode);
        assertTrue(r.getMessage(), r.isSuccess());
        assertEquals(LoginClient.LOGIN_TYPE_GOOGLE, r.getLoginType());
        Map<String, String> posted = TestSupport.server().received("ThirdPartyAuthN.aspx").get(0);
        assertEquals("g-42", posted.get("GoogleID"));
        assertEquals("g@example.com", posted.get("Email"));

        LoginClient.getInstance().logout();
        TestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("google sign out !")));

        r = login(LoginClient.LOGIN_TYPE_GOOGLE, Activity.RESULT_CANCELED, null);
        assertFalse(r.isSuccess());
        // A cancelled Google screen ends in a failed result whose message starts with "google
        // sign-in failed".
        assertTrue(r.getMessage(), r.getMessage().startsWith("google sign-in failed"));
    }

    @Test
    public void bindWithFacebookOnlyForAGuest() {
        // With nobody logged in, the bind fails at once with "login first".
        BindResult b = bind();
        assertFalse(b.isSuccess());
        assertEquals("login first", b.getMessage());

        // A guest login opens no screen, so the helper that answers one is not used.
        LoginClient.getInstance().setGuestId("g1");
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_GUEST, r -> result[0] = r);
        LoginResult guest = await();
        assertTrue(guest.getMessage(), guest.isSuccess());

        // As a guest, the bind opens the Facebook login screen, then posts to OneKeyBindingFB.aspx
        // with the guest's serial as JBSN and the Facebook id.
        LoginClient.getInstance().bindWithFacebook(activity, r -> result[0] = r);
        answer(Activity.RESULT_OK, facebookUser("email", "user_friends"));
        b = await();
        assertTrue(b.getMessage(), b.isSuccess());
        Map<String, String> posted = TestSupport.server().received("OneKeyBindingFB.aspx").get(0);
        assertEquals(guest.getJoybombSN(), posted.get("JBSN"));
        assertEquals("fb1", posted.get("FBScopeID"));

        // The token of the bind is still current, so this login needs no login screen.
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_FACEBOOK, r -> result[0] = r);
        LoginResult facebook = await();
        assertEquals("the bound account keeps the guest's serial", guest.getJoybombSN(), facebook.getJoybombSN());
        // Now that the login type is Facebook, binding is refused.
        b = bind();
        assertFalse(b.isSuccess());
        assertEquals("just 'guest' can using bind with facebook", b.getMessage());
    }

    /** Records what a friend-list, invite or share listener was told. */
    private class Recorder implements FacebookAdapter.OnRequestFriendListFinishedListener,
            FacebookAdapter.OnInviteFinishedListener, FacebookAdapter.OnShareFinishedListener {
        /**
         * The friends of the last page received, and the paging object for the next request, which
         * is null on the last page.
         */
        Map<String, FacebookAdapter.User> friends;
        Object next;

        @Override
        public void onSuccess(Map<String, FacebookAdapter.User> friends, Object pagingInfo) {
            this.friends = friends;
            next = pagingInfo;
            result[0] = "success";
        }

        @Override
        public void onSuccess() {
            result[0] = "success";
        }

        @Override
        public void onCancel() {
            result[0] = "cancel";
        }

        @Override
        public void onError() {
            result[0] = "error";
        }
    }

    @Test
    public void friendListPagesAfterLoginOnly() {
        FacebookAdapter facebook = FacebookAdapter.getInstance();
        Recorder recorder = new Recorder();
        // Without a Facebook login the request fails before returning, so the slot is read with no
        // wait.
        facebook.requestFriendList(2, recorder);
        assertEquals("error", result[0]);
        result[0] = null;

        facebook.login(activity, new FacebookAdapter.OnLoginFinishedListener() {
            @Override public void onSuccess(FacebookAdapter.PublicProfile p) { result[0] = p; }
            @Override public void onCancel() { }
            @Override public void onError() { }
        });
        answer(Activity.RESULT_OK, facebookUser("email", "user_friends"));
        assertEquals("fb1", this.<FacebookAdapter.PublicProfile>await().getId());

        // With three friends and a page size of 2, the first page holds f1 and f2 and carries
        // paging info. The next page holds only f3 and has no further page.
        facebook.requestFriendList(2, recorder);
        assertEquals("success", await());
        assertEquals(2, recorder.friends.size());
        assertEquals("http://pic/bo", recorder.friends.get("f1").getPictureUrl());
        assertEquals("Cy", recorder.friends.get("f2").getName());
        Object secondPage = recorder.next;
        assertNotNull(secondPage);

        facebook.requestFriendNextList(secondPage, recorder);
        assertEquals("success", await());
        assertEquals(1, recorder.friends.size());
        assertEquals("Di", recorder.friends.get("f3").getName());
        assertNull(recorder.next);

        // After logout the saved page request still exists, but its token is no longer the current
        // one, so it fails.
        facebook.logout();
        facebook.requestFriendNextList(secondPage, recorder);
        assertEquals("the page of a logged-out token", "error", await());
    }

    @Test
    public void inviteAndShareEndAsTheResultSays() {
        FacebookAdapter facebook = FacebookAdapter.getInstance();
        Recorder recorder = new Recorder();

        // Each invite or share opens one screen. RESULT_OK gives success and RESULT_CANCELED gives
        // cancel.
        facebook.invite(activity, "https://app.link/x", "https://img/x.png", recorder);
        ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, null);
        assertEquals("success", await());
        // The app link reaches the invite screen as the applink_url extra.
        assertEquals("https://app.link/x", screen.intent.getStringExtra("applink_url"));

        facebook.invite(activity, "https://app.link/x", "https://img/x.png", recorder);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", await());

        facebook.publish(activity, "https://game/page", recorder);
        screen = answer(Activity.RESULT_OK, null);
        assertEquals("success", await());
        // The shared page reaches the share screen as the content_url extra.
        assertEquals("https://game/page", screen.intent.getStringExtra("content_url"));

        facebook.publish(activity, "https://game/page", recorder);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", await());

        facebook.publishPhoto(activity, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), recorder);
        answer(Activity.RESULT_OK, null);
        assertEquals("success", await());

        facebook.publishPhoto(activity, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), recorder);
        // An "error" extra turns even a RESULT_OK into an error.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "upload failed"));
        assertEquals("error", await());
    }
}
