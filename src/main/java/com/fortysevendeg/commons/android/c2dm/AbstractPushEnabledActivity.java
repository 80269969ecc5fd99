package com.fortysevendeg.commons.android.c2dm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * An activity that handles push registration.
 * 
 */
public abstract class AbstractPushEnabledActivity extends Activity {

	private Context applicationContext = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept so that unregistering in onDestroy uses the same context
		// as registering, not this activity.
		applicationContext = getApplicationContext();
		
		PushNotificationManager.register(applicationContext, getPushNotificationUsername());
		
	}
	
	@Override
	public void onDestroy() {
		
		// Unregistering happens before super.onDestroy so the context is still valid for the call.
		PushNotificationManager.unregister(applicationContext);
		
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @return the client ID by which this device will be known to the push
	 *         notification service.
	 */
	public abstract String getPushNotificationUsername();

}
