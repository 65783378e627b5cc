/*
 * Defines the response codes a billing result can carry and wraps one of them. Non-negative codes
 * form one group, and SDK-side failures sit in two negative blocks below -1000 and -2000.
 */
package tw.com.pelsavik.inappbilling;

public class InAppBillingResult
{
	/**
	 * These codes take the values 0 through 8, and only 0 counts as success.
	 */
	public static final int GOOGLE_SERVICE_RESPONSE_RESULT_OK					= 0;
	public static final int GOOGLE_SERVICE_USER_CANCELED						= 1;
	public static final int GOOGLE_SERVICE_UNAVAILABLE							= 2;
	public static final int GOOGLE_SERVICE_BILLING_UNAVAILABLE					= 3;
	public static final int GOOGLE_SERVICE_ITEM_UNAVAILABLE						= 4;
	public static final int GOOGLE_SERVICE_DEVELOPER_ERROR						= 5;
	public static final int GOOGLE_SERVICE_RESPONSE_RESULT_ERROR				= 6;
	public static final int GOOGLE_SERVICE_ITEM_ALREADY_OWNED					= 7;
	public static final int GOOGLE_SERVICE_ITEM_NOT_OWNED						= 8;
	
	public static final int GOOGLE_SERVICE_ERROR_BASE							= -1000;
	/**
	 * Each code is its base minus an offset. For example, REMOTE_EXCEPTION is -1000 - 1 = -1001
	 * and INVALID_CONSUMPTION is -1000 - 10 = -1010. Offsets must stay below 1000 to keep out of
	 * the -2000 block.
	 */
	public static final int GOOGLE_SERVICE_ERROR_REMOTE_EXCEPTION				= GOOGLE_SERVICE_ERROR_BASE - 1;
	public static final int GOOGLE_SERVICE_ERROR_BAD_RESPONSE					= GOOGLE_SERVICE_ERROR_BASE - 2;
	public static final int GOOGLE_SERVICE_ERROR_VERIFICATION_FAILED			= GOOGLE_SERVICE_ERROR_BASE - 3;
	public static final int GOOGLE_SERVICE_ERROR_SEND_INTENT_FAILED				= GOOGLE_SERVICE_ERROR_BASE - 4;
	public static final int GOOGLE_SERVICE_ERROR_USER_CANCELLED					= GOOGLE_SERVICE_ERROR_BASE - 5;
	public static final int GOOGLE_SERVICE_ERROR_UNKNOWN_PURCHASE_RESPONSE		= GOOGLE_SERVICE_ERROR_BASE - 6;
	public static final int GOOGLE_SERVICE_ERROR_MISSING_TOKEN					= GOOGLE_SERVICE_ERROR_BASE - 7;
	public static final int GOOGLE_SERVICE_ERROR_UNKNOWN						= GOOGLE_SERVICE_ERROR_BASE - 8;
	public static final int GOOGLE_SERVICE_ERROR_SUBSCRIPTIONS_NOT_AVAILABLE	= GOOGLE_SERVICE_ERROR_BASE - 9;
	public static final int GOOGLE_SERVICE_ERROR_INVALID_CONSUMPTION			= GOOGLE_SERVICE_ERROR_BASE - 10;
	
	public static final int NJSDK_IAB_ERROR_BASE								= -2000;
	/**
	 * This block runs from -2001 down to -2006.
	 */
	public static final int NJSDK_IAB_ERROR_JOYBOMB_SN_IS_EMPTY					= NJSDK_IAB_ERROR_BASE - 1;
	public static final int NJSDK_IAB_ERROR_GAME_EXTRA_PARAMS_IS_NULL			= NJSDK_IAB_ERROR_BASE - 2;
	public static final int NJSDK_IAB_ERROR_URL_ENCODE_FAILED					= NJSDK_IAB_ERROR_BASE - 3;
	public static final int NJSDK_IAB_ERROR_BAD_RESPONSE						= NJSDK_IAB_ERROR_BASE - 4;
    public static final int NJSDK_IAB_ERROR_TRANSACION_ID_GET_FAILED			= NJSDK_IAB_ERROR_BASE - 5;
	public static final int NJSDK_IAB_ERROR_VERIFY_RECEIPT_FAILED				= NJSDK_IAB_ERROR_BASE - 6;
	
	/**
	 * Success is defined by the Google OK value 0.
	 */
	public static final int IN_APP_BILLING_RESULT_OK							= GOOGLE_SERVICE_RESPONSE_RESULT_OK;

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public InAppBillingResult(int response)
	{
		// The code is stored without a range check, so values outside the constants above are
		// accepted.
		m_response = response;
	}
	
	public int getResponse() { return m_response; }
	/**
	 * Only 0 is success; ITEM_ALREADY_OWNED (7) or any negative code reports false.
	 */
	public boolean isSuccess() { return m_response == IN_APP_BILLING_RESULT_OK; }

	///////////////////////////////////////////////////////////////////////////////////////////////

	int m_response;
}
