/*
 * Connects the SDK to Firebase Cloud Messaging. The constructor initializes Firebase and registers
 * a login-success listener that posts the device's registration token to the push endpoint.
 * MessagingService turns each incoming data message into a system notification, with an optional
 * downloaded picture and click target. InstanceIdService resends the token when Firebase refreshes
 * it, but only once the SDK reports itself initialized. Registration needs both a non-empty token
 * and a non-empty JBSN, so a call lacking either is skipped and waits for the next login or token
 * refresh.
 */
package tw.com.pelsavik.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.sdk.PelsaVikSdkProject;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkApiConnection;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkListeners;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkNotifier;
import tw.com.pelsavik.utility.coding.MD5;
import tw.com.pelsavik.utility.net.URLPostData;
import tw.com.pelsavik.utility.net.URLRequestCallback;

public final class FcmClient extends PelsaVikSdkProject
{
	private static final String TAG = "FcmClient";
	
	/**
	 * Reaches the FcmClient through the SDK singleton, so the static service classes below, which
	 * Android creates on its own, can get at the live instance.
	 */
	public static FcmClient getInstance()
	{
		// The cast assumes the SDK singleton is always a PelsaVikSdkImpl; any other
		// implementation throws ClassCastException here.
		PelsaVikSdkImpl sdk = (PelsaVikSdkImpl) PelsaVikSdk.getInstance();
		// Throws ClassCastException if getFcmClient holds anything other than an FcmClient.
		return (FcmClient)sdk.getFcmClient();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////

	public FcmClient(PelsaVikSdkImpl sdk)
	{
		super(sdk);
		
		// Firebase must be initialized against the application context before the
		// FirebaseInstanceId calls later in this class can return a token.
		FirebaseApp.initializeApp(m_sdk.getApplicationContext());
		
		// Every successful login retries registration, so a token obtained before login still
		// reaches the server once a login happens.
		m_listeners.register(new PelsaVikSdkListeners.LoginSuccessListener() {
			@Override
			public void onLoginSuccess()
			{
				sendRegistrationTokenRequest();
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
    private static final String NOTIFICATION_KEY_TITLE		= "Title";
    /**
     * These keys and Title name entries in the message's data map; any entry that is absent
     * becomes an empty string below.
     */
    private static final String NOTIFICATION_KEY_CONTENT	= "Content";
    private static final String NOTIFICATION_KEY_IMAGE_URL	= "ImageURL";
    private static final String NOTIFICATION_KEY_ACTION_URL	= "ActionURL";
	
    /**
     * Builds one notification per received message from the data map alone.
     */
    public static class MessagingService extends FirebaseMessagingService
    {
    	@Override
    	public void onMessageReceived(RemoteMessage message)
    	{
    		Map<String, String> data = message.getData();

    		String title		= data.containsKey(NOTIFICATION_KEY_TITLE) ? data.get(NOTIFICATION_KEY_TITLE) : "";
    		String content		= data.containsKey(NOTIFICATION_KEY_CONTENT) ? data.get(NOTIFICATION_KEY_CONTENT) : "";
    		String imageURL		= data.containsKey(NOTIFICATION_KEY_IMAGE_URL) ? data.get(NOTIFICATION_KEY_IMAGE_URL) : "";
    		String actionURL	= data.containsKey(NOTIFICATION_KEY_ACTION_URL) ? data.get(NOTIFICATION_KEY_ACTION_URL) : "";
    		
    		Bitmap image = null;
    		// The picture is fetched only for a non-empty URL, and synchronously inside the
    		// callback, so a slow server delays the notification.
    		if (TextUtils.isEmpty(imageURL) == false)
    		{
                try
                {
                    URL url = new URL(imageURL);
                    URLConnection urlConnection = url.openConnection();
                    // decodeStream returns null for data it cannot decode, which leaves the big
                    // picture empty.
                    InputStream inputStream = urlConnection.getInputStream();
                    image = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                catch (IOException e)
                {
                    // On a download failure the notification is still posted, just without a
                    // picture.
                    e.printStackTrace();
                    image = null;
                }
            }
    		
    		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            Intent intent;
            // A non-empty ActionURL opens that URI with ACTION_VIEW; otherwise tapping the
            // notification launches this app.
            if (TextUtils.isEmpty(actionURL) == false)
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionURL));
            }
            else
            {
                intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, each new message updates the single
            // shared PendingIntent rather than creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Looks the icon up by resource name; 0 means not found, which triggers the fallback
            // to the no_icon drawable.
            int iconId = this.getResources().getIdentifier("notification_white_icon", "drawable", this.getPackageName());
            if (iconId == 0)
            {
                iconId = this.getResources().getIdentifier("no_icon", "drawable", this.getPackageName());
            }

            Notification notification = new Notification.Builder(this)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(iconId)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(image))
                    .build();

            // The fixed id 0 makes each new message replace the previous notification instead of
            // stacking.
            manager.notify(0, notification);
    	}
    }

    public static class InstanceIdService extends FirebaseInstanceIdService
    {
        @Override
        public void onTokenRefresh()
        {
            PelsaVikSdk sdk = PelsaVikSdk.getInstance();
            // Skips the refresh before SDK initialization, when getInstance could not yet supply
            // an FcmClient; the new token is then sent on the next login.
            if (sdk.isInitialized())
            {
                FcmClient.getInstance().getNotifier().postLogDebug(TAG, "onTokenRefresh -token( " + FirebaseInstanceId.getInstance().getToken() + " )");
                FcmClient.getInstance().sendRegistrationTokenRequest();
            }
        }
    }
	
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    public String getToken()
    {
    	// FirebaseInstanceId returns null while no token has been generated yet.
    	return FirebaseInstanceId.getInstance().getToken();
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    private PelsaVikSdkNotifier getNotifier() { return m_notifier; }
	
	private void sendRegistrationTokenRequest()
	{
		String registrationToken = FirebaseInstanceId.getInstance().getToken();
		String jbsn = m_sdk.getJoybombSN();

		// Requires both a token and a JBSN; with either empty, nothing is sent and nothing is
		// logged.
		if (TextUtils.isEmpty(registrationToken) == false && TextUtils.isEmpty(jbsn) == false)
		{
			m_notifier.postLogDebug(TAG, "sendRegistrationTokenRequest");

	    	PelsaVikSdkApiConnection.Info connectionInfo = m_sdk.getApiConnectionInfo();
	    	// The connection info decides whether the request goes to the test server.
	    	PelsaVikSdkApiConnection request = PelsaVikSdkApiConnection.makeJapiConnection(connectionInfo.getIsConnectedTestServer(), "Mobile/V3/Push.aspx");

			// The signature is the MD5 of JBSN, token, carrier ID, game name, game key and
			// timestamp concatenated in that order. The server must hash the same order, and the
			// game key is hashed but never posted.
			String sign = MD5.toString(jbsn + registrationToken + PelsaVikSdkApiConnection.CARRIER_ID +
										connectionInfo.getGameName() + connectionInfo.getGameKey() +
										request.getTimestamp());

			URLPostData post = new URLPostData();
			post.append("JBSN",	jbsn);
			post.append("RegistrationToken", registrationToken);
			post.append("CarrierID", PelsaVikSdkApiConnection.CARRIER_ID);
			post.append("Game", connectionInfo.getGameName());
			// Posts the same timestamp that went into the signature, so the server can recompute
			// the hash.
			post.append("TimeStamp", request.getTimestamp());
			post.append("Sign", sign);

			// The response is only logged; nothing here checks it or retries.
			request.sendCommand(post.toString(), new URLRequestCallback() {
				@Override
				public void response(String data)
				{
					getNotifier().postLogDebug(TAG, data);
				}
			});
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
}
