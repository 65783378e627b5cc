/*
 * Parses a product-details JSON string into read-only fields and keeps the raw text for toString.
 */
package tw.com.pelsavik.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingProductDetails
{
	public InAppBillingProductDetails(String jsonProductDetails) throws JSONException
	{
		m_originalJson = jsonProductDetails;

	    // Malformed JSON throws JSONException out of the constructor; a missing key becomes an
	    // empty string through optString.
	    JSONObject o = new JSONObject(m_originalJson);
	    m_productId = o.optString("productId");
	    m_type = o.optString("type");
	    m_price = o.optString("price");
	    m_title = o.optString("title");
	    m_description = o.optString("description");
	}
	
	public String getProductId() { return m_productId; }
	public String getType() { return m_type; }
	public String getPrice() { return m_price; }
	public String getTitle() { return m_title; }
	public String getDescription() { return m_description; }

	@Override
	public String toString()
	{
		return "InAppBillingProductDetails : " + m_originalJson;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////

	String m_originalJson;
	/**
	 * The fields are package-private, so classes in this package can change them after parsing.
	 */
	String m_productId;
	String m_type;
	String m_price;
	String m_title;
	String m_description;
}
