package tw.com.pelsavik.login;

import org.json.JSONException;

import tw.com.pelsavik.sdk.internal.PelsaVikSdkApiConnection;

/**登入結果資料*/
public class LoginResult extends PelsaVikSdkApiConnection.Response {
    /**
     * 建立實體類別
     * @param code - 錯誤碼，正常為0
     * @param message - 執行結果說明，錯誤碼非0時會帶上錯誤說明
     */
    public LoginResult(int code, String message) {
        super(code, message);
    }

    /**
     * 從字串建立實體類別
     * @param response - JSON格式的字串
     * @param loginType - 登入所使用的平台類別
     * @throws JSONException - 無法解析指定的JSON字串
     */
    public LoginResult(String response, int loginType) throws JSONException {
        super(response);
        if (isSuccess()) {
            m_loginType = loginType;
            // On success, the message holds comma-separated fields: index 0 is the SN and index 1
            // is the token. For example, "123,abc" gives SN "123" and token "abc".
            String[] successData = getMessage().trim().split(RESULT_SPLIT_TOKEN);
            m_joybombSN = successData[RESULT_DATA_INDEX_JBSN];
            m_joybombToken = successData[RESULT_DATA_INDEX_JBTOKEN];
        }
    }

    /**
     * 取得該成功登入所使用的登入方式
     * @return int value - 登入使用之方法
     */
    public int getLoginType() {
        return m_loginType;
    }

    /**
     * 取得登入取得的JoyBomb SN值
     * @return String - 玩家SN值
     */
    public String getJoybombSN() {
        return m_joybombSN;
    }

    /**
     * 取得登入取得的JoyBomb Token值
     * @return String - token值
     */
    public String getJoybombToken() {
        return m_joybombToken;
    }

    /**
     * split() takes a regular expression, so the comma is escaped.
     */
    private static final String RESULT_SPLIT_TOKEN = "\\,";
    private static final int RESULT_DATA_INDEX_JBSN = 0;
    private static final int RESULT_DATA_INDEX_JBTOKEN = 1;

    /**
     * Stays UNKNOWN, and SN and token stay null, when the response is not a success.
     */
    private int m_loginType = LoginClient.LOGIN_TYPE_UNKNOWN;
    private String m_joybombSN;
    private String m_joybombToken;
}
