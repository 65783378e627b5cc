/*
 * Wraps the Facebook SDK for login, friend lists, app invites and link or photo sharing, and
 * reports each outcome through small listener interfaces. Login is a chain of asynchronous steps.
 * login() either reuses the current access token or starts a login. A Graph request then checks
 * that both read permissions are granted, asking once more if not. A second Graph request fetches
 * the profile, which is stored in m_publicProfile and handed to the pending listener. One
 * CallbackManager, created in the constructor, gets activity results through a registered listener
 * and routes them to the login, invite and share callbacks. Friend listing needs a finished login
 * and returns a paging object that feeds requestFriendNextList.
 */
package tw.com.pelsavik.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.pelsavik.sdk.PelsaVikSdk;
import tw.com.pelsavik.sdk.PelsaVikSdkProject;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkListeners;

public class FacebookAdapter extends PelsaVikSdkProject {

    private static final String TAG = "FacebookAdapter";

    /**
     * Shared by the login callback and every invite and share dialog; it only sees the results
     * forwarded by the activity-result listener registered in the constructor.
     */
    private CallbackManager m_callbackManager = null;
    /**
     * Set only when the profile request succeeds and cleared at the start of login and on logout;
     * requestFriendList refuses to run while it is null.
     */
    private PublicProfile m_publicProfile = null;
    /**
     * Kept so the second permission request can relaunch login from the same activity.
     */
    private Activity m_loginActivity = null;
    /**
     * Pending login listener: each ending path calls at most one of its methods and then sets this
     * to null, so later callbacks for the same login are dropped.
     */
    private OnLoginFinishedListener m_onLoginFinishedListener = null;
    /**
     * Limits the extra permission request to one per login() call; reset in login().
     */
    private boolean m_permissionsAskedAgain = false;

    /**
     * Both must be granted for login to succeed, because confirmPermissions checks containsAll
     * against this list.
     */
    private static final Collection<String> READ_PERMISSIONS = Arrays.asList("email", "user_friends");
    private static final String PERMISSION_STATUS_GRANTED = "granted";

    /**
     * Goes through the SDK singleton, so it relies on the SDK holding an instance of this class as
     * its Facebook adapter.
     */
    public static FacebookAdapter getInstance() {
        PelsaVikSdkImpl sdk = (PelsaVikSdkImpl)PelsaVikSdk.getInstance();
        return (FacebookAdapter) sdk.getFacebookAdapter();
    }

    public FacebookAdapter(PelsaVikSdkImpl sdk) {
        super(sdk);
        if(null == m_callbackManager)
            m_callbackManager = CallbackManager.Factory.create();
        // Registered on the process-wide LoginManager, so both the first login and the repeated
        // request land in the three private handlers below.
        LoginManager.getInstance().registerCallback(
                m_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onLoginError(e);
                    }
                }
        );
        // Without this forwarding, results from the Facebook activities never reach the
        // CallbackManager and no login, invite or share callback fires. The return value reports
        // whether the manager handled the request code.
        m_listeners.register(new PelsaVikSdkListeners.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return m_callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Exactly one method is called when a login ends; calling login() again before then replaces
     * the listener, so the earlier one is never called.
     */
    public interface OnLoginFinishedListener {
        void onSuccess(PublicProfile publicProfile);
        void onCancel();
        void onError();
    }

    /**
     * pagingInfo is the GraphRequest for the next page, or null when there is none; pass it
     * unchanged to requestFriendNextList.
     */
    public interface OnRequestFriendListFinishedListener {
        void onSuccess(Map<String, User> friends, Object pagingInfo);
        void onError();
    }

    public interface OnInviteFinishedListener {
        void onSuccess();
        void onCancel();
        void onError();
    }

    public interface OnShareFinishedListener {
        void onSuccess();
        void onCancel();
        void onError();
    }

    /**
     * Null until a login has fetched the profile, and again after logout.
     */
    public User getUser() {
        return m_publicProfile;
    }

    public void login(Activity loginActivity, OnLoginFinishedListener loginFinishListener) {
        m_publicProfile = null;

        m_loginActivity = loginActivity;

        m_onLoginFinishedListener = loginFinishListener;
        m_permissionsAskedAgain = false;

        // A cached token skips the login screen, but it may still lack a permission, so it still
        // goes through the permission check.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(null != accessToken) { //already login
            requestPermissions(accessToken); //check permission
        } else {
            LoginManager.getInstance().logInWithReadPermissions(m_loginActivity, READ_PERMISSIONS);
        }
    }

    /**
     * Only the profile and the SDK session are cleared; a login listener still pending is left in
     * place.
     */
    public void logout() {
        m_publicProfile = null;

        LoginManager.getInstance().logOut();
    }

    /**
     * Reached after both the first login and the repeated permission request, so the permission
     * check always runs on the fresh token.
     */
    private void onLoginSuccess(LoginResult loginResult) {
        requestPermissions(loginResult.getAccessToken());
    }

    private void onLoginCancel() {
        if(null != m_onLoginFinishedListener)
            m_onLoginFinishedListener.onCancel();
        m_onLoginFinishedListener = null;
    }

    private void onLoginError(FacebookException e) {
        m_notifier.postLogError(TAG, e.toString());
        if(null != m_onLoginFinishedListener)
            m_onLoginFinishedListener.onError();
        m_onLoginFinishedListener = null;
    }

    /**
     * Asks /me for fields=permissions only; the token is captured so the callback can reuse it for
     * the profile request.
     */
    private void requestPermissions(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject data, GraphResponse response) {
                        requestPermissionsCallback(data, response, accessToken);
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "permissions");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void requestPermissionsCallback(JSONObject data, GraphResponse response, AccessToken accessToken) {
        JSONArray permissions = capturePermissions(data, response);
        // Null covers a Graph error, a null body, or a missing permissions object or data array,
        // and all of these end the login as an error.
        if(null == permissions) {
            m_notifier.postLogError(TAG, "requestPermissionsCallback permissions is null");
            if(null != m_onLoginFinishedListener)
                m_onLoginFinishedListener.onError();
            m_onLoginFinishedListener = null;
        } else {
            // When either read permission is not granted, login is asked for once more with the
            // same permissions and loops back here through onLoginSuccess; declined again, the
            // login ends as cancelled.
            if(!confirmPermissions(permissions)) {
                if(m_permissionsAskedAgain) {
                    onLoginCancel();
                } else {
                    m_permissionsAskedAgain = true;
                    LoginManager.getInstance().logInWithReadPermissions(m_loginActivity, READ_PERMISSIONS);
                }
            } else {
                requestPublicProfile(accessToken);
            }
        }
    }

    /**
     * Collects the names whose status is "granted" and checks that both read permissions are among
     * them. For example, email granted and user_friends declined gives the set {email}, so the
     * result is false. Entries that are not objects are skipped, and a missing status reads as ""
     * and never matches.
     */
    private boolean confirmPermissions(JSONArray permissions) {
        HashSet<String> grantedPermissions = new HashSet<>();

        for(int i = 0; i < permissions.length(); i++) {
            JSONObject permission = permissions.optJSONObject(i);
            if(null == permission)
                continue;

            if(permission.optString("status").equals(PERMISSION_STATUS_GRANTED))
                grantedPermissions.add(permission.optString("permission"));
        }

        return grantedPermissions.containsAll(READ_PERMISSIONS);
    }

    /**
     * Second Graph request of the login chain, asking for the fields in PublicProfile.FIELDS with
     * the token that passed the permission check.
     */
    private void requestPublicProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject data, GraphResponse response) {
                requestPublicProfileCallback(data, response);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", PublicProfile.FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void requestPublicProfileCallback(JSONObject data, GraphResponse response) {
        // A failed profile request ends the login as an error, but m_publicProfile stays null
        // because login() cleared it.
        if(!checkResponseData(data, response)) {
            if(null != m_onLoginFinishedListener)
                m_onLoginFinishedListener.onError();
            m_onLoginFinishedListener = null;
        } else {
            m_publicProfile = new PublicProfile(data);
            if(null != m_onLoginFinishedListener)
                m_onLoginFinishedListener.onSuccess(m_publicProfile);
            m_onLoginFinishedListener = null;
        }
    }

    /**
     * Checks the error first, so a response carrying both an error and data still fails. It
     * returns true only when there is no error and data is not null, and it logs the reason for
     * any failure.
     */
    private boolean checkResponseData(JSONObject data, GraphResponse response) {
        boolean success = false;

        FacebookRequestError error = response.getError();
        if(null != error) {
            m_notifier.postLogError(TAG, error.toString());
        } else if(null == data) {
            m_notifier.postLogError(TAG, "null == json");
        } else {
            success = true;
        }

        return success;
    }

    /**
     * Expects the shape {"permissions":{"data":[...]}} and returns null if any level is missing,
     * so callers treat every gap the same way.
     */
    private JSONArray capturePermissions(JSONObject data, GraphResponse response) {
        JSONArray permissions = null;

        if(checkResponseData(data, response)) {
            JSONObject permissionsObject = data.optJSONObject("permissions");
            if(null == permissionsObject)
                m_notifier.postLogError(TAG, "permissionsObject is null");
            else {
                permissions = permissionsObject.optJSONArray("data");
            }
        }

        return permissions;
    }

    /**
     * Needs both a fetched profile and a current token. The listener is called directly here, so
     * it must not be null, and maxCount must not be null because it is sent as the page size
     * through toString.
     */
    public void requestFriendList(Integer maxCount, final OnRequestFriendListFinishedListener requestFriendListFinishedListener) {
        if(null == m_publicProfile) {
            m_notifier.postLogError(TAG, "login facebook first!! (publicProfile is null)");
            requestFriendListFinishedListener.onError();
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(null == accessToken) {
            m_notifier.postLogError(TAG, "login facebook first!! (accessToken is null)");
            requestFriendListFinishedListener.onError();
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friends, GraphResponse response) {
                requestFriendListCallback(friends, response, requestFriendListFinishedListener);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", User.FIELDS);
        parameters.putString("limit", maxCount.toString());
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * pagingInfo must be the object passed to onSuccess; any other type fails the cast. Unlike the
     * first page, there is no login check here, and the request's callback is replaced so its
     * result reaches the shared handler.
     */
    public void requestFriendNextList(Object pagingInfo, final OnRequestFriendListFinishedListener requestFriendListFinishedListener) {
        GraphRequest request = (GraphRequest) pagingInfo;
        if(null == pagingInfo) {
            m_notifier.postLogError(TAG, "invaild next token");
            requestFriendListFinishedListener.onError();
            return;
        }

        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject data = response.getJSONObject();
                // A paged result is a plain response whose friends sit under "data"; a missing
                // body becomes a null array, which the handler reports as an error.
                JSONArray friends = data != null ? data.optJSONArray("data") : null;
                requestFriendListCallback(friends, response, requestFriendListFinishedListener);
            }
        });
        request.executeAsync();
    }

    /**
     * Builds a map keyed by user id, so a repeated id keeps the last entry, and entries that are
     * not objects or have no id are dropped. An empty array still succeeds with an empty map.
     */
    private void requestFriendListCallback(JSONArray friends, GraphResponse response, OnRequestFriendListFinishedListener requestFriendListFinishedListener) {
        FacebookRequestError error = response.getError();
        if(null != error) {
            m_notifier.postLogError(TAG, error.toString());
            if(requestFriendListFinishedListener != null)
                requestFriendListFinishedListener.onError();
        } else if(friends == null) {
            m_notifier.postLogError(TAG, "friend json array is null");
            if(requestFriendListFinishedListener != null)
                requestFriendListFinishedListener.onError();
        } else {
            Map<String, User> resultFriendList = new HashMap<>();
            for(int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                if(null == friend)
                    continue;
                User user = new User(friend);
                if (TextUtils.isEmpty(user.getId()))
                    continue;
                resultFriendList.put(user.getId(), user);
            }
            if(requestFriendListFinishedListener != null) {
                // Passed on as pagingInfo; it comes from this response's paging data, so callers
                // page forward by calling requestFriendNextList with it.
                GraphRequest nextPageRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                requestFriendListFinishedListener.onSuccess(resultFriendList, nextPageRequest);
            }
        }
    }

    /**
     * The callback goes on the shared CallbackManager, so the result arrives only through the
     * forwarded activity result. The listener must not be null, because every path calls it
     * directly.
     */
    public void invite(Activity activity, String applinkUrl, String previewImageUrl, final OnInviteFinishedListener inviteFinishedListener) {
        if(!AppInviteDialog.canShow()) {
            m_notifier.postLogError(TAG, "AppInviteDialog cannot show!");
            inviteFinishedListener.onError();
            return;
        }

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(applinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();
        AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(m_callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                inviteFinishedListener.onSuccess();
            }

            @Override
            public void onCancel() {
                inviteFinishedListener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                m_notifier.postLogError(TAG, e.toString());
                inviteFinishedListener.onError();
            }
        });
        dialog.show(content);
    }

    public void publish(Activity activity, String contentUrl, final OnShareFinishedListener shareFinishedListener) {
        // Link and photo sharing check canShow against their own content class, because the dialog
        // may support one kind and not the other.
        if(!ShareDialog.canShow(ShareLinkContent.class)) {
            m_notifier.postLogError(TAG, "ShareDialog cannot show with ShareLinkContent!");
            shareFinishedListener.onError();
            return;
        }

        // contentUrl is parsed without checks, so a bad string only fails when the dialog handles
        // it.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        showShareDialog(activity, content, shareFinishedListener);
    }

    public void publishPhoto(Activity activity, Bitmap photo, final OnShareFinishedListener shareFinishedListener) {
        if(!ShareDialog.canShow(SharePhotoContent.class)) {
            m_notifier.postLogError(TAG, "ShareDialog cannot show with SharePhotoContent!");
            shareFinishedListener.onError();
            return;
        }

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(photo)
                .build();
        // Shares one photo; the single-element list is copied into an ArrayList before it is given
        // to the builder.
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(new ArrayList<>(Arrays.asList(sharePhoto)))
                .build();
        showShareDialog(activity, content, shareFinishedListener);
    }

    /**
     * Creates a new dialog for each share, and each one registers its own callback on the shared
     * CallbackManager.
     */
    private void showShareDialog(Activity activity, ShareContent content, final OnShareFinishedListener shareFinishedListener) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareFinishedListener.onSuccess();
            }

            @Override
            public void onCancel() {
                shareFinishedListener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                m_notifier.postLogError(TAG, e.toString());
                shareFinishedListener.onError();
            }
        });
        dialog.show(content);
    }

    public static class User {
        /**
         * picture{url} is Graph field expansion; the response nests the address as
         * picture.data.url, which the constructor walks below.
         */
        public static final String FIELDS = "id, name, picture{url}";

        private String m_id = "";
        private String m_name = "";
        private String m_pictureUrl = "";

        /**
         * Missing keys read as empty strings through optString, and a missing picture or picture
         * data leaves the picture URL as "".
         */
        public User(JSONObject data) {
            m_id = data.optString("id");
            m_name = data.optString("name");
            JSONObject pic = data.optJSONObject("picture");
            if(null != pic) {
                JSONObject picData = pic.optJSONObject("data");
                if(null != picData)
                    m_pictureUrl = picData.optString("url");
            }
        }

        public String getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public String getPictureUrl() {
            return m_pictureUrl;
        }

        /**
         * Reads the current global token, not one tied to this user, so a friend's User returns
         * the logged-in account's token; it returns null when logged out.
         */
        public String getAccessToken() {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(null == accessToken)
                return null;

            return accessToken.getToken();
        }
    }

    /**
     * Holds the extra fields requested only for the logged-in user; friend entries are built as
     * plain User objects.
     */
    public static class PublicProfile extends User {
        public static final String FIELDS = "id, name, picture{url}, email, ids_for_business, token_for_business";

        private String m_email = "";
        private String m_idsForBusiness = "";
        private String m_tokenForBusiness = "";

        public PublicProfile(JSONObject data) {
            super(data);
            m_email = data.optString("email");
            m_idsForBusiness = data.optString("ids_for_business");
            m_tokenForBusiness = data.optString("token_for_business");
        }

        public String getEmail() {
            return m_email;
        }

        public String getIdsForBusiness() {
            return m_idsForBusiness;
        }

        public String getTokenForBusiness() {
            return m_tokenForBusiness;
        }
    }

}
