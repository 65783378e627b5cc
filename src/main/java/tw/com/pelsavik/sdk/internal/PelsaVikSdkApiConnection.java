/*
 * Builds HTTPS request URLs for the API and log services and sends form posts through URLRequest.
 * The private constructor picks the host from the connection type and the test-server flag. API
 * connections also append the game name as a portalcode query parameter, which needs the SDK to be
 * initialized. sendLog gathers event, device and app details and signs them with an MD5 over the
 * same values plus the game key. It then posts them asynchronously and reports the reply as a
 * debug log. Response parses a JSON reply into a result code and message.
 */
package tw.com.pelsavik.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.utility.coding.MD5;
import tw.com.pelsavik.utility.net.IpAddress;
import tw.com.pelsavik.utility.net.URLPostData;
import tw.com.pelsavik.utility.net.URLRequest;
import tw.com.pelsavik.utility.net.URLRequestCallback;

public class PelsaVikSdkApiConnection {
    private static final int CONNECTION_TYPE_JAPI = 0;
    private static final int CONNECTION_TYPE_JLOG = 1;

    public static final String CARRIER_ID = "31";

    public static class Response {
        protected static final String RESPONSE_KEY_RESULT_CODE = "resultCode";
        protected static final String RESPONSE_KEY_RESULT_MESSAGE = "resultMessage";

        /**
         * A missing resultCode reads as 0 and a missing resultMessage as an empty string, so such
         * replies are not successful; malformed JSON throws JSONException.
         */
        public Response(String response) throws JSONException {
            m_jsonObject = new JSONObject(response);

            m_code = m_jsonObject.optInt(RESPONSE_KEY_RESULT_CODE);
            m_message = m_jsonObject.optString(RESPONSE_KEY_RESULT_MESSAGE);
        }

        public Response(int code, String message) {
            m_code = code;
            m_message = message;
        }

        public boolean isSuccess() {
            return (NETWORK_RESULT_OK == m_code);
        }

        public int getCode() {
            return m_code;
        }

        public String getMessage() {
            return m_message;
        }

        @Override
        public String toString() {
            return m_message + "(" + m_code + ")";
        }

        private int m_code;
        private String m_message;
        protected JSONObject m_jsonObject;
    }

    /**
     * Holds the values from InitializeParameters that requests need: the game name is sent as
     * portalcode and Game, and the game key only enters the signature.
     */
    public static class Info {
        Info(String gameName, String gameKey, boolean isConnectedTestServer) {
            m_gameName = gameName;
            m_gameKey = gameKey;
            m_isConnectedTestServer = isConnectedTestServer;
        }

        public String getGameName() {
            return m_gameName;
        }

        public String getGameKey() {
            return m_gameKey;
        }

        public boolean getIsConnectedTestServer() {
            return m_isConnectedTestServer;
        }

        private String m_gameName;
        private String m_gameKey;
        private boolean m_isConnectedTestServer = true;
    }

    /**
     * Result code that Response treats as success.
     */
    static final int NETWORK_RESULT_OK = 1;

    private String m_url;
    /**
     * Seconds since the epoch, fixed when the connection is built, so every field and the
     * signature in one request share the same value.
     */
    private String m_timestamp = Long.toString(System.currentTimeMillis() / 1000);

    private PelsaVikSdkApiConnection(int connectionType, boolean isConnectedTestServer, String path) {
        String host = "";
        String pathOfHost = "";

        switch (connectionType) {
        case CONNECTION_TYPE_JAPI: {
            // The host prefix becomes japitest on the test server and japi2 otherwise;
            // getApiConnectionInfo throws if initialize has not completed.
            host = String.format("%s%s.joybomb.com.tw", "japi", (isConnectedTestServer ? "test" : "2"));
            PelsaVikSdkImpl sdk = (PelsaVikSdkImpl) PelsaVikSdk.getInstance();
            String portalCode = "portalcode=" + sdk.getApiConnectionInfo().getGameName();
            // The portal code joins with & when the path already has a query: "a/b?x=1" becomes
            // "a/b?x=1&portalcode=G" for game name G, while "a/b" becomes "a/b?portalcode=G".
            if (path.indexOf('?') >= 0) {
                pathOfHost = path + "&" + portalCode;
            } else {
                pathOfHost = path + "?" + portalCode;
            }
            break;
        }
        case CONNECTION_TYPE_JLOG: {
            host = String.format("%s%s.joybomb.com.tw", "jlog", (isConnectedTestServer ? "test" : "2"));
            pathOfHost = path;
            break;
        }
        }

        // The path follows the host's slash, so it is expected without a leading slash. The
        // pelsavik.server setting, such as "http://127.0.0.1:8080", takes the place of "https://host".
        String server = System.getProperty("pelsavik.server");
        m_url = String.format("%s/%s", (server == null) ? "https://" + host : server, pathOfHost);
    }

    public String getTimestamp() {
        return m_timestamp;
    }

    /**
     * Posts the body to the URL built by the constructor; sendSynchronousCommand returns the reply
     * instead of using a callback.
     */
    public void sendCommand(String post, URLRequestCallback callback) {
        URLRequest.send(m_url, post, null, callback);
    }

    public String sendSynchronousCommand(String post) {
        return URLRequest.sendSynchronousRequest(m_url, post, null);
    }

    public static PelsaVikSdkApiConnection makeJapiConnection(boolean isConnectedTestServer, String path) {
        return new PelsaVikSdkApiConnection(CONNECTION_TYPE_JAPI, isConnectedTestServer, path);
    }

    public static final class LogParameters {
        public PelsaVikSdkImpl sdk;
        public String eventId;
        public String serverId;
        public String jsonData;
        public String appVersion;
    }

    /**
     * Expects params.sdk to be initialized and params.jsonData to be non-null; the JSON is
     * URL-encoded once here, and that encoded text is both posted and signed.
     */
    public static void sendLog(final LogParameters params) {
        String encodedJsonData = "";
        try {
            encodedJsonData = URLEncoder.encode(params.jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns without sending, so the event is dropped.
            return;
        }

        PelsaVikSdkApiConnection.Info connectionInfo = params.sdk.getApiConnectionInfo();

        final PelsaVikSdkApiConnection request = new PelsaVikSdkApiConnection(
                CONNECTION_TYPE_JLOG, connectionInfo.getIsConnectedTestServer(), "Mobile/V3/Log.aspx?action=log");

        // Any failure reading the device ID, including a null telephony service, leaves it empty,
        // and the log is still sent.
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager)params.sdk.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        String userIp = IpAddress.getLocalAddress(params.sdk.getApplicationContext());
        // Always empty here, yet still part of both the post and the signature.
        String promoteAD = "";

        // Concatenated with no separators, in the same order as the posted fields, with the game
        // key (never posted) just before the closing timestamp. A receiver that knows the key can
        // therefore rebuild the string from the posted values. Changing a field or its order here
        // without the same change in the post changes the Sign.
        String signGenerator = request.getTimestamp()
                + params.eventId
                + params.sdk.getJoybombSN()
                + connectionInfo.getGameName()
                + params.serverId
                + PelsaVikSdkApiConnection.CARRIER_ID
                + encodedJsonData
                + deviceId
                + Build.MANUFACTURER
                + Build.MODEL
                + Build.PRODUCT
                + Build.VERSION.RELEASE
                + params.appVersion
                + promoteAD
                + userIp
                + connectionInfo.getGameKey()
                + request.getTimestamp()
                ;

        final URLPostData post = new URLPostData();
        post.append("RegDatetime", request.getTimestamp());
        post.append("EVENTID", params.eventId);
        post.append("JBSN", params.sdk.getJoybombSN());

        post.append("Game", connectionInfo.getGameName());
        post.append("SERVERID", params.serverId);
        post.append("CarrierID", CARRIER_ID);
        post.append("JSON", encodedJsonData);

        post.append("DeviceID", deviceId);
        post.append("Device_Manufacturer", Build.MANUFACTURER);
        post.append("Device_Model", Build.MODEL);
        post.append("Device_Product", Build.PRODUCT);
        post.append("Device_OS_Version", Build.VERSION.RELEASE);
        post.append("Device_APP_Version", params.appVersion);
        post.append("PromoteAD", promoteAD);
        post.append("UserIP", userIp);

        post.append("TimeStamp", request.getTimestamp());
        post.append("Sign", MD5.toString(signGenerator));

        request.sendCommand(post.toString(), new URLRequestCallback() {
            @Override
            public void response(String data) {
                // A null reply is logged as the text NULL under the JLogger tag.
                String log = (data == null) ? "NULL" : data;
                params.sdk.getNotifier().postLogDebug("JLogger", log);
            }
        });
    }
}
