package tw.com.pelsavik.sdk.internal;

import android.os.Bundle;

/**
 * 負責通知的類別
 */
public class PelsaVikSdkNotifier {
    private static final String LOGIN_TYPE_KEY = "LoginTypeKey";
    private static final String JOYBOMB_SN_KEY = "JoybombSNKey";
    private static final String JOYBOMB_TOKEN_KEY = "JoybombTokenKey";
    private static final String LOG_TAG = "logTag";
    private static final String LOG_MESSAGE = "logMessage";
    static final String LOGIN_SUCCESS = "LoginSuccess";
    static final String IN_APP_BILLING_SERVICE_CONNECTED = "InAppBillingServiceConnected";
    static final String LOG = "log";
    static final String LOG_LEVEL_DEBUG = "logDebug";
    static final String LOG_LEVEL_INFO = "logInfo";
    static final String LOG_LEVEL_WARNING = "logWarning";
    static final String LOG_LEVEL_ERROR = "logError";
    private static final String LOG_LEVEL = "log-level";
    /**
     * Every post method forwards here without a null check, so a null recipient passed to the
     * constructor fails on the first post.
     */
    private NoticeRecipient m_recipient;

    PelsaVikSdkNotifier(NoticeRecipient recipient) {
        m_recipient = recipient;
    }

    /**
     * 抛出登入成功事件
     *
     * @param loginType     登入類型
     * @param joybombSN     JB SN
     * @param joybombToken  JB token
     */
    public void postLoginSuccess(int loginType, String joybombSN, String joybombToken) {
        Bundle loginInfo = new Bundle();
        loginInfo.putInt(LOGIN_TYPE_KEY, loginType);
        loginInfo.putString(JOYBOMB_SN_KEY, joybombSN);
        loginInfo.putString(JOYBOMB_TOKEN_KEY, joybombToken);
        // The receiver is expected to rebuild this bundle with LoginSuccessInfo, which reads the
        // same three keys.
        m_recipient.onReceiveNotice(LOGIN_SUCCESS, loginInfo);
    }

    /**
     * 抛出 Log debug 事件
     *
     * @param tag       標籤
     * @param message   訊息
     */
    public void postLogDebug(String tag, String message) {
        postLogEvent(LOG_LEVEL_DEBUG, tag, message);
    }

    /**
     * 抛出 Log info 事件
     *
     * @param tag       標籤
     * @param message   訊息
     */
    public void postLogInfo(String tag, String message) {
        postLogEvent(LOG_LEVEL_INFO, tag, message);
    }

    /**
     * 抛出 Log warning 事件
     *
     * @param tag       標籤
     * @param message   訊息
     */
    public void postLogWarning(String tag, String message) {
        postLogEvent(LOG_LEVEL_WARNING, tag, message);
    }

    /**
     * 抛出 Log error 事件
     *
     * @param tag       標籤
     * @param message   訊息
     */
    public void postLogError(String tag, String message) {
        postLogEvent(LOG_LEVEL_ERROR, tag, message);
    }

    /**
     * 抛出 Log 事件
     *
     * @param type      log 等級
     * @param tag       標籤
     * @param message   訊息
     */
    private void postLogEvent(String type, String tag, String message) {
        Bundle logData = new Bundle();
        logData.putString(LOG_LEVEL, type);
        logData.putString(LOG_TAG, tag);
        logData.putString(LOG_MESSAGE, message);
        // All log levels share the LOG notice name; the level travels inside the bundle under
        // LOG_LEVEL and is read back by LogInfo.
        m_recipient.onReceiveNotice(LOG, logData);
    }

    /**
     * 抛出是否可支援 Google Billing 事件
     */
    public void postInAppBillingServiceConnected() {
        // Passes null as userInfo, so receivers of this notice must not cast or read it as a Bundle.
        m_recipient.onReceiveNotice(IN_APP_BILLING_SERVICE_CONNECTED, null);
    }

    interface NoticeRecipient {
        /**
         * userInfo is a Bundle for LOGIN_SUCCESS and LOG, and null for
         * IN_APP_BILLING_SERVICE_CONNECTED.
         */
        void onReceiveNotice(String noticeName, Object userInfo);
    }

    static class LoginSuccessInfo {
        int loginType;
        String joybombSN;
        String joybombToken;
        /**
         * Expects the Bundle built by postLoginSuccess; any other object throws
         * ClassCastException, and a missing type key yields 0.
         */
        LoginSuccessInfo(Object data) {
            loginType = ((Bundle) data).getInt(LOGIN_TYPE_KEY);
            joybombSN = ((Bundle) data).getString(JOYBOMB_SN_KEY);
            joybombToken = ((Bundle) data).getString(JOYBOMB_TOKEN_KEY);
        }
    }

    static class LogInfo {
        String type;
        String tag;
        String message;
        /**
         * Expects the Bundle built by postLogEvent; absent keys come back as null strings.
         */
        LogInfo(Object data) {
            type = ((Bundle) data).getString(LOG_LEVEL);
            tag = ((Bundle) data).getString(LOG_TAG);
            message = ((Bundle) data).getString(LOG_MESSAGE);
        }
    }
}
