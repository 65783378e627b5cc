/*
 * Pairs a billing response code with the product ID it concerns, inheriting isSuccess and the code
 * constants from InAppBillingResult.
 */
package tw.com.pelsavik.inappbilling;

public class InAppBillingPurchaseResult extends InAppBillingResult
{
	public InAppBillingPurchaseResult(int response, String productId)
	{
		super(response);
		m_productId = productId;
	}
	
	public String getProductId() { return m_productId; }

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private String m_productId;
}
