package tw.com.pelsavik.login;

import org.json.JSONException;

import tw.com.pelsavik.sdk.internal.PelsaVikSdkApiConnection;

/**綁定結果資料*/
public class BindResult extends PelsaVikSdkApiConnection.Response {
    /**
     * 從字串建立實體類別
     * @param response - JSON格式的字串
     * @throws JSONException - 無法解析指定的JSON字串
     */
    public BindResult(String response) throws JSONException {
        // Parses a JSON response string through the base Response class; a string that is not
        // valid JSON throws JSONException.
        super(response);
    }

    /**
     * 建立實體類別
     * @param code -錯誤碼，正常為0
     * @param message -執行結果說明，錯誤碼非0時會帶上錯誤說明
     */
    public BindResult(int code, String message) {
        super(code, message);
    }
}
