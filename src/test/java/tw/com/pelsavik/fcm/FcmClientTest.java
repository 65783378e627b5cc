/*
 * Tests the push client against the platform server that TestSupport runs on loopback. After a
 * guest login the token is sent to Push.aspx with an MD5 Sign, and a token refresh registers again
 * only when the SDK is initialized and a user is logged in. Incoming messages become notifications
 * with a title, text, tap target and optional picture. Replies arrive on the main looper, so
 * waitFor idles it until the server or the notification manager shows the expected state.
 */
package tw.com.pelsavik.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alnelia.nuan3.core.AppActivity;
import com.alnelia.nuan3.core.TestSupport;
import com.rentefen.nikkitw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import platformserver.PlatformServer;
import tw.com.pelsavik.login.LoginClient;
import tw.com.pelsavik.login.LoginResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcmClientTest {
    /**
     * Each test instance calls server(), which starts the server once per class loader and reuses
     * it after that.
     */
    private final PlatformServer server = TestSupport.server();

    private List<Map<String, String>> loginAndWaitForPush(AppActivity activity) {
        // A one-element array lets the lambda store the login result.
        LoginResult[] result = new LoginResult[1];
        LoginClient.getInstance().setGuestId("g1");
        LoginClient.getInstance().login(activity, LoginClient.LOGIN_TYPE_GUEST, r -> result[0] = r);
        // Waits for both the login reply and the registration, since the registration can arrive
        // after the reply.
        TestSupport.waitFor(() -> result[0] != null && server.received("Push.aspx").size() > 0);
        List<Map<String, String>> pushes = server.received("Push.aspx");
        // JBSN in the push is the value the login result reports.
        assertEquals(result[0].getJoybombSN(), pushes.get(0).get("JBSN"));
        return pushes;
    }

    @Test
    public void loginSendsTheTokenSigned() throws Exception {
        Map<String, String> push = loginAndWaitForPush(TestSupport.startGame()).get(0);

        assertEquals(FcmClient.getInstance().getToken(), push.get("RegistrationToken"));
        // The Sign is the MD5 of JBSN, RegistrationToken, CarrierID, Game, the game key and
        // TimeStamp, joined in that order with no separators.
        String signed = push.get("JBSN") + push.get("RegistrationToken") + push.get("CarrierID") + push.get("Game")
                + RuntimeEnvironment.getApplication().getString(R.string.game_key) + push.get("TimeStamp");
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x of a positive BigInteger gives 32 lowercase hex digits with leading zeros, the
        // same text as MD5.toString.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), push.get("Sign"));
    }

    @Test
    public void tokenRefreshRegistersOnlyOnceInitializedAndLoggedIn() {
        TestSupport.resetSdk();
        // With the SDK reset and not initialized, the refresh sends nothing.
        Robolectric.buildService(FcmClient.InstanceIdService.class).create().startCommand(0, 1);

        AppActivity activity = TestSupport.startGame();
        // Initialized but not yet logged in, this refresh also sends nothing, so the count after
        // login is exactly 1.
        Robolectric.buildService(FcmClient.InstanceIdService.class).create().startCommand(0, 1);
        assertEquals(1, loginAndWaitForPush(activity).size());

        // Once logged in, a refresh adds a second registration.
        Robolectric.buildService(FcmClient.InstanceIdService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> server.received("Push.aspx").size() == 2);
    }

    /**
     * Pairs the arguments as extra key and value, so the count must be even, then runs
     * MessagingService with that intent.
     */
    private static Notification push(String... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(FcmClient.MessagingService.class, intent).create().startCommand(0, 1);
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification can appear after the service returns, so the wait polls until there is
        // exactly one.
        TestSupport.waitFor(() -> manager.size() == 1);
        return manager.getNotification(0);
    }

    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushShowsTitleAndTextAndOpensTheApp() {
        TestSupport.startGame();
        Notification notification = push("Title", "Hello", "Content", "Gift waits");

        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gift waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is the app's white notification drawable.
        assertEquals(R.drawable.notification_white_icon, notification.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(), tapIntent(notification).getComponent().getClassName());
    }

    @Test
    public void pushWithActionUrlOpensIt() {
        // An ActionURL makes the tap open that address with ACTION_VIEW instead of the app.
        Intent tap = tapIntent(push("ActionURL", "https://example.com/event"));

        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/event", tap.getDataString());
    }

    @Test
    public void pushWithImageUrlCarriesThePicture() throws Exception {
        // The PNG is written to a temporary file, and its file URI serves as the ImageURL with no
        // network involved.
        File png = File.createTempFile("push", ".png");
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap picture = push("ImageURL", png.toURI().toString()).extras.getParcelable(Notification.EXTRA_PICTURE);

        assertEquals(6, picture.getWidth());
        // Pixel (5,3) is the bottom-right corner of the 6x4 image, so red there shows the whole
        // picture was decoded.
        assertEquals(Color.RED, picture.getPixel(5, 3));
    }

    @Test
    public void pushWithoutKeysShowsEmptyTexts() {
        // With no extras, the title and text are empty strings, not null.
        Notification notification = push();

        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithAnUnreadableImageShowsWithoutIt() {
        // A file URI that cannot be read still yields a notification, with no picture.
        Notification notification = push("Title", "Hello", "ImageURL", new File("/nonexistent/push.png").toURI().toString());

        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
