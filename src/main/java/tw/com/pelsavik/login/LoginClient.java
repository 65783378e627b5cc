/*
 * Drives sign-in to the platform's account service through Facebook, Google or a stored guest id,
 * and can later bind a guest account to Facebook. Each login first obtains a third-party identity
 * (or uses the guest id), then builds a signed form post, sends it, and parses the reply into a
 * LoginResult that is kept as the current session. One m_isRunning flag is shared by login and
 * bind, so only one of them runs at a time, and each started request clears it by passing through
 * onLoginFinished or onBindFinished. The nested Google adapter ties its API client connection to
 * activity start and stop events and routes the sign-in activity result back to the pending
 * listener.
 */
package tw.com.pelsavik.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.sdk.PelsaVikSdkProject;
import tw.com.pelsavik.sdk.PelsaVikSdkVersion;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkApiConnection;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkListeners;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkRequestCodeManager;
import tw.com.pelsavik.social.FacebookAdapter;
import tw.com.pelsavik.utility.coding.MD5;
import tw.com.pelsavik.utility.net.IpAddress;
import tw.com.pelsavik.utility.net.URLPostData;
import tw.com.pelsavik.utility.net.URLRequestCallback;

/**
 * 提供JoyBomb平台的登入認證功能。
 */
public class LoginClient extends PelsaVikSdkProject {
    /**
     * 未知登入類型，尚未登入
     */
    public static final int LOGIN_TYPE_UNKNOWN = 0;
    /**
     * 會員帳號登入
     */
    public static final int LOGIN_TYPE_MEMBER = 1;
    /**
     * Facebook登入
     */
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    /**
     * 使用google登入
     */
    public static final int LOGIN_TYPE_GOOGLE = 3;
    /**
     * 使用訪客登入
     */
    public static final int LOGIN_TYPE_GUEST = 4;
    /**
     * 使用iOS Game Center登入
     */
    public static final int LOGIN_TYPE_IOS_GAME_CENTER = 5;

    /**
     * 登入請求完成的事件監聽器
     */
    public interface OnLoginFinishedListener {
        /**
         * 登入完成時會回傳的事件，依據結果來進行不同處理
         * @param result 登入結果
         */
        void onResult(LoginResult result);
    }

    /**
     * 綁定請求完成的事件監聽器
     */
    public interface OnBindFinishedListener {
        /**
         * 綁定請求完成的事件，依據result的isSuccess來判斷是否成功執行
         * @param result 綁定請求的執行結果。
         */
        void onResult(BindResult result);
    }

    /**
     * 取得LoginClient實體類別
     * @return LoginClient - 登入管理者物件
     */
    public static LoginClient getInstance() {
        // Casts the shared SDK singleton to its implementation type and returns the login client
        // it holds; both casts assume the SDK instance was built by that implementation.
        PelsaVikSdkImpl sdk = (PelsaVikSdkImpl) PelsaVikSdk.getInstance();
        return (LoginClient) sdk.getLoginClient();
    }

    /**
     * 建立實體類別
     * @param sdk 該Client所屬之NetmarbleJoybombSdkImpl實體類別
     */
    public LoginClient(PelsaVikSdkImpl sdk) {
        super(sdk);
        // The adapter registers its activity start, stop and result listeners in its own
        // constructor, so it is created here together with the client rather than on the first
        // Google login.
        m_googleSignInAdapter = new GoogleSignInAdapter(sdk);
    }

    /**
     * Set when a login or bind starts and cleared only in onLoginFinished or onBindFinished; while
     * it is true, further login and bind calls return without calling their listener.
     */
    private boolean m_isRunning = false;
    private GoogleSignInAdapter m_googleSignInAdapter = null;
    /**
     * Guest login fails with 'invalid guest id' until setGuestId supplies a non-empty value; a
     * guest logout resets it to empty.
     */
    private String m_guestId = "";

    /**
     * Holds only the last successful login; failed replies are never stored here, and both logout
     * and bindWithFacebook check it for null.
     */
    private LoginResult m_loginResult = null;

    /**
     * 設定訪客登入api請求用的訪客編號。
     * 該編號是用來註冊訪客時傳給JoyBomb平台的編號。
     * @param guestId - 訪客編號
     */
    public void setGuestId(String guestId) {
        m_guestId = guestId;
    }

    /**
     * 登入JoyBomb平台並取得登入結果。
     * @param activity 在哪一個Activity上做登入
     * @param loginType 使用哪一種方式進行登入
     * @param listener 登入請求完成的事件接收器
     */
    public void login(Activity activity, int loginType, LoginClient.OnLoginFinishedListener listener) {
        // A call made while another login or bind is in flight is dropped silently, and the
        // listener passed here is never invoked.
        if (!m_isRunning) {
            m_isRunning = true;

            m_notifier.postLogDebug(TAG, String.format("login -type(%d)", loginType));

            // Only Facebook, Google and guest are handled; member, iOS Game Center, unknown or any
            // other value ends at once through onLoginFailed, which also clears the running flag.
            switch (loginType) {
                case LOGIN_TYPE_FACEBOOK:
                    loginWithFacebook(activity, listener);
                    break;
                case LOGIN_TYPE_GOOGLE:
                    loginWithGoogle(activity, listener);
                    break;
                case LOGIN_TYPE_GUEST:
                    loginWithGuest(listener);
                    break;
                default:
                    onLoginFailed("login failed! wrong loginType(" + loginType + ")", listener);
                    break;
            }
        }
    }
    /**
     * 將玩家從目前登入JoyBomb服務的狀態登出。
     * 訪客登入時，客戶端僅清除暫存的訪客編號。
     */
    public void logout() {
        // With no stored result nothing is signed out, so calling logout twice, or before any
        // successful login, does nothing.
        if (m_loginResult != null) {
            logout(m_loginResult.getLoginType());
            m_loginResult = null;
        }
    }

    /**
     * Undoes the client-side sign-in for one login type without touching m_loginResult; used by
     * the public logout and after a rejected login or bind.
     */
    private void logout(int loginType) {
        switch (loginType) {
            case LOGIN_TYPE_FACEBOOK:
                FacebookAdapter.getInstance().logout();
                break;
            case LOGIN_TYPE_GOOGLE:
                m_googleSignInAdapter.signOut();
                break;
            case LOGIN_TYPE_GUEST:
                m_guestId = "";
                break;
            default:
                m_notifier.postLogError(TAG, "log out failed with wrong loginType(" + loginType + ")");
                break;
        }
    }

    /**
     * Each Facebook outcome leads to one reporting path: a server login request on success, or
     * onLoginFailed on cancel or error.
     */
    private void loginWithFacebook(Activity activity, OnLoginFinishedListener listener) {
        FacebookAdapter.getInstance().login(activity, new FacebookAdapter.OnLoginFinishedListener() {
            @Override
            public void onSuccess(FacebookAdapter.PublicProfile publicProfile) {
                sendLoginRequestWithFacebook(publicProfile, listener);
            }

            @Override
            public void onCancel() {
                onLoginFailed("user cancel from facebook login", listener);
            }

            @Override
            public void onError() {
                onLoginFailed("error from facebook login", listener);
            }
        });
    }

    private void loginWithGoogle(Activity activity, final OnLoginFinishedListener listener) {
        m_googleSignInAdapter.signIn(activity, new GoogleSignInAdapter.GoogleSignInListener() {
            @Override
            public void onGoogleSignInResult(GoogleSignInResult result) {
                // On failure the Google status text is put into the message; on success the
                // signed-in account is passed on to the server request.
                if (!result.isSuccess()) {
                    onLoginFailed("google sign-in failed - " + result.getStatus().toString() , listener);
                } else {
                    sendLoginRequestWithGoogle(result.getSignInAccount(), listener);
                }
            }
        });
    }

    private void loginWithGuest(OnLoginFinishedListener listener) {
        sendLoginRequestWithGuest(listener);
    }

    /**
     * Posted as CarrierID by every login request and mixed into each login signature as the
     * decimal text '31'.
     */
    private static final int CARRIER_ID = 31;

    private void sendLoginRequestWithFacebook(FacebookAdapter.PublicProfile publicProfile, final LoginClient.OnLoginFinishedListener listener) {
        PelsaVikSdkApiConnection.Info connectionInfo = m_sdk.getApiConnectionInfo();
        PelsaVikSdkApiConnection request = PelsaVikSdkApiConnection.makeJapiConnection(connectionInfo.getIsConnectedTestServer(),
                                                                                              "Mobile/V3/ThirdPartyAuthN.aspx?action=login");
        // If URL encoding throws, the value falls back to an empty string, and that same value is
        // both signed and posted, so the signature still matches the fields sent.
        String idsForBusiness = "";
        try {
            idsForBusiness = URLEncoder.encode(publicProfile.getIdsForBusiness(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localIp = IpAddress.getLocalAddress(m_sdk.getApplicationContext());
        // The signature is the MD5 of the values joined in a fixed order without separators, e.g.
        // '31' followed by the scope id, then the email; the game key is hashed but never posted,
        // and the same timestamp string appears in both the hash and the TimeStamp field.
        String urlSign = MD5.toString(String.valueOf(CARRIER_ID) + publicProfile.getId() + publicProfile.getEmail()
                                      + localIp + idsForBusiness + publicProfile.getTokenForBusiness()
                                      + connectionInfo.getGameName() + connectionInfo.getGameKey() + request.getTimestamp());
        URLPostData post = new URLPostData();
        post.append("CarrierID", String.valueOf(CARRIER_ID));
        post.append("FBScopeID", publicProfile.getId());
        post.append("Email", publicProfile.getEmail());
        post.append("UserIP", localIp);
        post.append("ids_for_business", idsForBusiness);
        post.append("token_for_business", publicProfile.getTokenForBusiness());
        post.append("Game", connectionInfo.getGameName());
        post.append("TimeStamp", request.getTimestamp());
        post.append("Sign", urlSign);

        // The reply arrives later through the callback; the login type is bound here because the
        // parsed LoginResult records it.
        request.sendCommand(post.toString(), new URLRequestCallback() {
            @Override
            public void response(String data) {
                receiveLoginResponse(data, LOGIN_TYPE_FACEBOOK, listener);
            }
        });
    }

    private void sendLoginRequestWithGoogle(GoogleSignInAccount account, final OnLoginFinishedListener listener) {
        PelsaVikSdkApiConnection.Info connectionInfo = m_sdk.getApiConnectionInfo();
        PelsaVikSdkApiConnection request = PelsaVikSdkApiConnection.makeJapiConnection(connectionInfo.getIsConnectedTestServer(),
                                                                                              "Mobile/V3/ThirdPartyAuthN.aspx?action=glogin");

        String localIp = IpAddress.getLocalAddress(m_sdk.getApplicationContext());
        // PlayerID目前固定送出空字串
        String playerId = "";
        // Same scheme as the Facebook signature but with the Google account id, and the empty
        // player id sits between the IP and the game name in both the hash input and the posted
        // fields.
        String urlSign = MD5.toString(String.valueOf(CARRIER_ID) + account.getId() + account.getEmail()
                                      + localIp + playerId
                                      + connectionInfo.getGameName() + connectionInfo.getGameKey() + request.getTimestamp());
        URLPostData post = new URLPostData();
        post.append("CarrierID", String.valueOf(CARRIER_ID));
        post.append("GoogleID", account.getId());
        post.append("Email", account.getEmail());
        post.append("UserIP", localIp);
        post.append("PlayerID", playerId);
        post.append("Game", connectionInfo.getGameName());
        post.append("TimeStamp", request.getTimestamp());
        post.append("Sign", urlSign);

        request.sendCommand(post.toString(), new URLRequestCallback() {
            @Override
            public void response(String data) {
                receiveLoginResponse(data, LOGIN_TYPE_GOOGLE, listener);
            }
        });
    }

    private void sendLoginRequestWithGuest(final LoginClient.OnLoginFinishedListener listener) {
        // TextUtils.isEmpty treats null and empty alike, so a null guest id also fails here
        // without any network call.
        if (TextUtils.isEmpty(m_guestId)) {
            onLoginFailed("invalid guest id", listener);
        } else {
            PelsaVikSdkApiConnection.Info connectionInfo = m_sdk.getApiConnectionInfo();
            PelsaVikSdkApiConnection request = PelsaVikSdkApiConnection.makeJapiConnection(connectionInfo.getIsConnectedTestServer(),
                                                                                                  "Mobile/V3/OneKeyLoginN.aspx?action=login");

            // Only the MD5 of the guest id is posted as Account, not the raw id, so the same guest
            // id always produces the same account value.
            String account = MD5.toString(m_guestId);
            // The guest signature uses its own order: account first, then carrier id, game name,
            // game key and timestamp.
            String urlSign = MD5.toString(account + String.valueOf(CARRIER_ID)
                                          + connectionInfo.getGameName() + connectionInfo.getGameKey() + request.getTimestamp());
            URLPostData post = new URLPostData();
            post.append("Account", account);
            post.append("CarrierID", String.valueOf(CARRIER_ID));
            post.append("Game", connectionInfo.getGameName());
            post.append("TimeStamp", request.getTimestamp());
            post.append("Sign", urlSign);

            request.sendCommand(post.toString(), new URLRequestCallback() {
                @Override
                public void response(String data) {
                    receiveLoginResponse(data, LOGIN_TYPE_GUEST, listener);
                }
            });
        }
    }

    private void receiveLoginResponse(String data, int loginType, LoginClient.OnLoginFinishedListener listener) {
        // A null reply is treated as a transport failure and reported without parsing.
        if (data == null) {
            onLoginFailed("japi result data is null", listener);
        } else {
            try {
                // On a success reply the constructor takes the serial and token from the message,
                // so the session is stored and the success notification and log are sent before
                // the listener is told.
                LoginResult result = new LoginResult(data, loginType);
                if (result.isSuccess()) {
                    m_loginResult = result;
                    m_notifier.postLoginSuccess(m_loginResult.getLoginType(), m_loginResult.getJoybombSN(), m_loginResult.getJoybombToken());
                    loginSuccessLog();
                } else {
                    // A rejected login signs out the third-party session or clears the guest id,
                    // so the next attempt starts with a fresh sign-in; any earlier m_loginResult
                    // is left as it was.
                    logout(loginType);
                }
                // Both outcomes reach the listener with the parsed result, so callers can read the
                // server's failure message.
                onLoginFinished(result, listener);
            } catch (JSONException e) {
                e.printStackTrace();
                onLoginFailed("json parse failed!", listener);
            }
        }
    }

    private void onLoginFailed(String message, OnLoginFinishedListener listener) {
        m_notifier.postLogDebug(TAG, String.format("LoginFailed -msg: %s", message));
        // Failures are reported through the (code, message) constructor, so the result has no
        // serial or token and its login type stays unknown.
        onLoginFinished(new LoginResult(0, message), listener);
    }

    private void onLoginFinished(LoginResult object, OnLoginFinishedListener listener) {
        // Cleared before the listener runs, so the listener may start a new login or bind from
        // inside its callback.
        m_isRunning = false;
        if (listener != null) {
            listener.onResult(object);
        }
    }

    /**
     * 與facebook用戶綁定
     * @param activity 在Activity操作
     * @param listener 綁定請求完成的事件接收器
     * */
    public void bindWithFacebook(Activity activity, final OnBindFinishedListener listener) {
        // Shares the running flag with login, so a bind requested during a login or another bind
        // is ignored.
        if (!m_isRunning) {
            m_isRunning = true;
            // Binding requires a stored successful guest login; Facebook and Google sessions are
            // refused.
            if (m_loginResult == null) {
                onBindFailed("login first", listener);
            } else if(LOGIN_TYPE_GUEST != m_loginResult.getLoginType()) {
                onBindFailed("just 'guest' can using bind with facebook", listener);
            } else {
                FacebookAdapter.getInstance().login(activity, new FacebookAdapter.OnLoginFinishedListener() {
                    @Override
                    public void onSuccess(FacebookAdapter.PublicProfile publicProfile) {
                        sendBindRequestWithFacebook(publicProfile, listener);
                    }
                    @Override
                    public void onCancel() {
                        onBindFailed("facebook user cancel", listener);
                    }
                    @Override
                    public void onError() {
                        onBindFailed("facebook error", listener);
                    }
                });
            }
        }
    }

    /**
     * Reads the serial from m_loginResult, which bindWithFacebook checked before starting the
     * Facebook login.
     */
    private void sendBindRequestWithFacebook(FacebookAdapter.PublicProfile publicProfile, final OnBindFinishedListener listener) {
        PelsaVikSdkApiConnection.Info connectionInfo = m_sdk.getApiConnectionInfo();
        PelsaVikSdkApiConnection request = PelsaVikSdkApiConnection.makeJapiConnection(connectionInfo.getIsConnectedTestServer(),
                                                                                              "Mobile/V3/OneKeyBindingFB.aspx?action=bindfb");
        String idsForBusiness = "";
        try {
            idsForBusiness = URLEncoder.encode(publicProfile.getIdsForBusiness(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localIp = IpAddress.getLocalAddress(m_sdk.getApplicationContext());
        // Bind signature order is game name, serial, scope id, business token, email, IP, encoded
        // business ids, game key, timestamp; the posted fields follow the same order except for
        // the unposted key.
        String urlSign = MD5.toString(connectionInfo.getGameName() + m_loginResult.getJoybombSN() + publicProfile.getId() +
                                      publicProfile.getTokenForBusiness() + publicProfile.getEmail() + localIp + idsForBusiness +
                                      connectionInfo.getGameKey() + request.getTimestamp());
        URLPostData post = new URLPostData();
        post.append("game", connectionInfo.getGameName());
        post.append("JBSN", m_loginResult.getJoybombSN());
        post.append("FBScopeID", publicProfile.getId());
        post.append("token_for_business", publicProfile.getTokenForBusiness());
        post.append("Email", publicProfile.getEmail());
        post.append("UserIP", localIp);
        post.append("ids_for_business", idsForBusiness);
        post.append("TimeStamp", request.getTimestamp());
        post.append("Sign", urlSign);

        request.sendCommand(post.toString(), new URLRequestCallback() {
            @Override
            public void response(String data) {
                receiveBindResponse(data, listener);
            }
        });
    }

    private void receiveBindResponse(String data, OnBindFinishedListener listener) {
        if (data == null) {
            onBindFailed("japi result data is null", listener);
        } else {
            try {
                BindResult result = new BindResult(data);
                // A rejected bind signs out only the Facebook session just opened; the guest login
                // result stays the current session.
                if (!result.isSuccess()) {
                    logout(LOGIN_TYPE_FACEBOOK);
                }
                onBindFinished(result, listener);
            } catch (JSONException e) {
                e.printStackTrace();
                onBindFailed("json parse failed!", listener);
            }
        }
    }

    private void onBindFailed(String message, OnBindFinishedListener listener) {
        // Same as onLoginFailed except that no debug log is written.
        onBindFinished(new BindResult(0, message), listener);
    }

    private void onBindFinished(BindResult result, OnBindFinishedListener listener) {
        m_isRunning = false;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Sends a fixed event id and server id '1' with the SDK build as app version, and a JSON
     * payload holding the current local time in 'yyyy-MM-dd HH:mm:ss' form.
     */
    private void loginSuccessLog() {
        PelsaVikSdkApiConnection.LogParameters params = new PelsaVikSdkApiConnection.LogParameters();
        params.sdk = m_sdk;
        params.eventId = "9002";
        params.serverId = "1";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.jsonData = String.format("{\"Now\":\"%s\"}", simpleDateFormat.format(new Date()));
        params.appVersion = PelsaVikSdkVersion.BUILD;
        PelsaVikSdkApiConnection.sendLog(params);
    }

    /**
     * Log tag also used by the nested Google adapter's messages.
     */
    private static final String TAG = "LoginClient";

    /**
     * Wraps a Google API client set up to request the email address, and keeps at most one pending
     * sign-in listener at a time.
     */
    private static class GoogleSignInAdapter extends PelsaVikSdkProject {
        interface GoogleSignInListener {
            void onGoogleSignInResult(GoogleSignInResult result);
        }

        GoogleSignInAdapter(PelsaVikSdkImpl sdk) {
            super(sdk);
            m_googleApiClient = null;
            m_googleSignInListener = null;
            m_activityStartCount = 0;

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            m_googleApiClient = new GoogleApiClient.Builder(m_sdk.getApplicationContext())
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            m_sdk.getNotifier().postLogError(TAG, "GoogleApiClient onConnectionFailed !");
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Counts started activities so the client connects on the first start and disconnects
            // only when the last one stops; e.g. two starts give 2, one stop leaves 1 and the
            // client stays connected.
            m_listeners.register(new PelsaVikSdkListeners.ActivityStartListener() {
                @Override
                public void onStart() {
                    if (m_activityStartCount == 0) {
                        m_googleApiClient.connect();
                    }
                    ++m_activityStartCount;
                }
            });
            m_listeners.register(new PelsaVikSdkListeners.ActivityStopListener() {
                @Override
                public void onStop() {
                    --m_activityStartCount;
                    if (m_activityStartCount == 0) {
                        m_googleApiClient.disconnect();
                    }
                }
            });
            // Forwards every activity result; the returned boolean tells the SDK whether this
            // adapter handled it.
            m_listeners.register(new PelsaVikSdkListeners.ActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return GoogleSignInAdapter.this.onActivityResult(requestCode, resultCode, data);
                }
            });
        }

        void signIn(Activity activity, GoogleSignInListener listener) {
            // While an earlier sign-in still waits for its activity result, a new call is ignored
            // and its listener is never called.
            if (m_googleSignInListener == null) {
                m_googleSignInListener = listener;

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(m_googleApiClient);
                // The request code is matched later in onActivityResult to pick this result out of
                // the app's other activity results.
                activity.startActivityForResult(signInIntent, PelsaVikSdkRequestCodeManager.Root.GoogleSignIn.toRequestCode());
            }
        }

        void signOut() {
            // Sign-out needs a connected client; when it is not connected, for example after the
            // last activity stopped, the call only logs an error.
            if (!m_googleApiClient.isConnected()) {
                m_notifier.postLogError(TAG, "Google Api Client is not connected !");
            } else {
                Auth.GoogleSignInApi.signOut(m_googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            m_notifier.postLogDebug(TAG, "google sign out !");
                        }
                    }
                );
            }
        }

        private boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean result;
            // Results with other request codes return false so that other listeners can handle
            // them.
            if (PelsaVikSdkRequestCodeManager.Root.GoogleSignIn.toRequestCode() != requestCode) {
                result = false;
            } else {
                if (m_googleSignInListener != null) {
                    // The listener is cleared after the callback so a later signIn can register a
                    // new one; a matching result with no pending listener is still reported as
                    // handled.
                    m_googleSignInListener.onGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
                    m_googleSignInListener = null;
                }
                result = true;
            }
            return result;
        }

        private GoogleApiClient m_googleApiClient;
        private GoogleSignInListener m_googleSignInListener;
        private int m_activityStartCount;
    }
}
