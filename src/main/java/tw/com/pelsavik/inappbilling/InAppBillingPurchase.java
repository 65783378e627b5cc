/*
 * Parses a purchase JSON string into fields, keeping the raw JSON and the separately supplied
 * signature for later use.
 */
package tw.com.pelsavik.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPurchase
{
	public InAppBillingPurchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		m_originalJson = jsonPurchaseInfo;
		
	    JSONObject o = new JSONObject(m_originalJson);
	    m_orderId				= o.optString("orderId");
	    m_packageName			= o.optString("packageName");
	    m_productId				= o.optString("productId");
	    // A missing purchaseTime or purchaseState reads as 0.
	    m_purchaseTime			= o.optLong("purchaseTime");
	    m_purchaseState			= o.optInt("purchaseState");
	    m_developerPayload		= o.optString("developerPayload");
	    // Prefers the "token" key and falls back to "purchaseToken"; with neither present, the
	    // token is an empty string.
	    m_token					= o.optString("token", o.optString("purchaseToken"));
	    
	    // The signature is stored exactly as passed and is not checked against the JSON here.
	    m_signature				= signature;
	}
	
	public String getOrderId() { return m_orderId; }
	public String getPackageName() { return m_packageName; }
	public String getProductId() { return m_productId; }
	public long getPurchaseTime() { return m_purchaseTime; }
	public int getPurchaseState() { return m_purchaseState; }
	public String getDeveloperPayload() { return m_developerPayload; }
	public String getToken() { return m_token; }
	public String getJsonPurchaseInfo() { return m_originalJson; }
	public String getSignature() { return m_signature; }

	@Override
	public String toString()
	{
		return "InAppBillingPurchase : " + m_originalJson;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	String m_originalJson;
	String m_orderId;
	String m_packageName;
	String m_productId;
	long m_purchaseTime;
	int m_purchaseState;
	String m_developerPayload;
	String m_token;
	String m_signature;
}
