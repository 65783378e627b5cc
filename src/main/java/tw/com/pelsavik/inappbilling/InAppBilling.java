package tw.com.pelsavik.inappbilling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import tw.com.pelsavik.sdk.PelsaVikSdkProject;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;

/**
 * Keeps the phone store's in-app billing service bound while the main activity lives.
 */
public final class InAppBilling extends PelsaVikSdkProject
{
	private static final String TAG = "InAppBilling";
	
	private static final String BILLING_SERVICE_ACTION	= "com.android.vending.billing.InAppBillingService.BIND";
	private static final String BILLING_SERVICE_PACKAGE	= "com.android.vending";
	
	public InAppBilling(PelsaVikSdkImpl sdk)
	{
		super(sdk);
		
		Intent intent = new Intent(BILLING_SERVICE_ACTION);
		// The package makes the intent explicit, which bindService requires since Android 5.0.
		intent.setPackage(BILLING_SERVICE_PACKAGE);
		// Bound from the application context, so the binding outlives a single activity until
		// dispose releases it.
		if (m_sdk.getApplicationContext().bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE) == false)
		{
			// Without a binding no callback runs, so the connected notice is never posted.
			m_notifier.postLogWarning(TAG, "billing service not found");
		}
	}
	
	/**
	 * Called by reflection when the main activity is destroyed.
	 */
	public void dispose()
	{
		m_sdk.getApplicationContext().unbindService(m_serviceConnection);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private final ServiceConnection m_serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_notifier.postLogDebug(TAG, "onServiceConnected");
			m_notifier.postInAppBillingServiceConnected();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// The binding stays. onServiceConnected runs again when the service comes back,
			// posting connected again.
			m_notifier.postLogDebug(TAG, "onServiceDisconnected");
		}
	};
}
