/*
 * Callbacks a Context implements to receive push results; C2DMReceiver calls the registration
 * callbacks only after checking that the Context implements this interface.
 */
package com.fortysevendeg.commons.android.c2dm;

import android.content.Intent;

public interface PushNotificationReceiver {

	public void onPushNotification(Intent message);

	public void onPushRegistrationError(String errorId);

	public void onPushRegistered(String registrationID);

	public void onPushUnregistered(String registrationID);
	

}
