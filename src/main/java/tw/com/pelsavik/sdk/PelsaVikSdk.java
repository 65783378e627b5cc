/*
 * Defines the public face of the SDK: callers get the single instance through getInstance, which
 * passes a private Key to PelsaVikSdkImpl so only this entry point can reach it. Callers fill
 * InitializeParameters and call initialize before any other method, then forward activity results
 * and game parameters. sendLog builds LogParameters for PelsaVikSdkApiConnection only after two
 * checks: initialize must have run, and a login must have supplied the JoybombSN. If either check
 * fails, it only logs an error.
 */
package tw.com.pelsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumSet;

import tw.com.pelsavik.sdk.internal.PelsaVikSdkApiConnection;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;

/**
 * SDK抽象類別
 *
 */
public abstract class PelsaVikSdk {
    protected static final String TAG = "PelsaVikSdk";
    
    /**
     * 取得NetmarbleJoybombSdkImpl實體時使用的存取Key類別
     */
    public static class Key {
        /**
         * The private constructor means only this file can create a Key, so the single m_key
         * instance acts as a pass token for PelsaVikSdkImpl.getInstance.
         */
        private Key() {}
    }

    /**
     * Protected so the implementation can compare the Key it receives against this exact object;
     * any other Key gets null from PelsaVikSdkImpl.getInstance.
     */
    protected static volatile Key m_key = new Key();

    /**
     * 透過NetmarbleJoybombSdkImpl類別實現各種項目的功能 
     * @return 執行項目(實體)部分的SDK
     */
    public static PelsaVikSdk getInstance() {
    	return PelsaVikSdkImpl.getInstance(m_key);
    }
    
    public static class GameExtraParameters {
        public void setTargetServer(String targetServer) {
            // Null and empty both become an empty string, so the getter returns null only before
            // the first set.
            m_targetServer = TextUtils.isEmpty(targetServer) ? "" : targetServer;
        }

        public void setTargetRole(String targetRole) {
            m_targetRole = TextUtils.isEmpty(targetRole) ? "" : targetRole;
            // Cleared first so a failed encoding leaves an empty value rather than the previous
            // role; UTF-8 is always supported, so the catch is not reached in practice. Example:
            // role "Knight One" is stored as "Knight+One".
            m_targetRoleURLEncode = "";
            try {
                m_targetRoleURLEncode = URLEncoder.encode(m_targetRole, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        public String getTargetServer() {
            return m_targetServer;
        }

        /**
         * Returns the URL-encoded role, not the raw value passed to setTargetRole.
         */
        public String getTargetRole() {
            return m_targetRoleURLEncode;
        }

        private String m_targetServer;
        private String m_targetRole;
        private String m_targetRoleURLEncode;
    }

    public abstract void enableDebugLogging(boolean isEnable);

    public enum EnableFlag {
        None(0),
        /**
         * Each flag is a distinct bit, so getFlag values can be ORed into a mask: Social with
         * InAppBilling gives 1 | 4 = 5.
         */
        Social(1 << 0),
        LoginClient(1 << 1),
        InAppBilling(1 << 2),
        FcmClient(1 << 3),
        ;

        public int getFlag() {
            return m_flag;
        }

        private EnableFlag(int flag) {
            m_flag = flag;
        }

        private int m_flag;
    }

    public static interface InAppBillingServiceConnectedCallback {
        public void onInAppBillingServiceConnected();
    }

    public static class InitializeParameters {
        public Activity activity;
        public String gameName;
        public String gameKey;
        public boolean isConnectedTestServer;
        /**
         * Must be non-null, since the implementation calls contains on it; the callback may be
         * null and is then skipped.
         */
        public EnumSet<EnableFlag> enableFlags;
        public InAppBillingServiceConnectedCallback inAppBillingServiceConnectedCallback;
    }

    /**
     * 要使用SDK功能前需要先執行初始化
     * @param params 初始化參數
     */
    public abstract void initialize(InitializeParameters params);

    /**
     * 判斷SDK是否完成初始化
     * @return 是否完成初始化
     */
    public abstract boolean isInitialized();
    
    /**
     * 將MainActivity的onActivityResult轉交給SDK處理
     * @param requestCode 請求碼
     * @param resultCode 結果碼
     * @param data 結果資料
     * @return 處理結果
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 設定遊戲額外參數
     * @param params 遊戲額外參數
     */
    public abstract void setGameExtraParams(GameExtraParameters params);

    public abstract String getJoybombSN();

    /**
     * Send log to Jlogger.
     */
    public void sendLog(String eventId, String serverId, String jsonData, String appVersion) {
        if (!isInitialized()) {
            logError("The SDK has not been initialized, make sure to call PelsaVikSdk.initialize() first.");
        }
        else {
            // The serial number stays null until a login success notice stores it, and
            // TextUtils.isEmpty treats null and empty alike.
            if (TextUtils.isEmpty(getJoybombSN())) {
                logError("Request send log but joybombSN is empty");
            }
            else {
                PelsaVikSdkApiConnection.LogParameters params = new PelsaVikSdkApiConnection.LogParameters();
                params.sdk = PelsaVikSdkImpl.getInstance(m_key);
                params.eventId = eventId;
                params.serverId = serverId;
                params.jsonData = jsonData;
                params.appVersion = appVersion;

                PelsaVikSdkApiConnection.sendLog(params);
            }
        }
    }

    protected abstract void logDebug(String log);
    protected abstract void logInfo(String log);
    protected abstract void logWarning(String log);
    protected abstract void logError(String log);
}
