/*
 * Decides at start-up whether to ask the push service for a new registration or to hand the stored
 * ID straight to the caller through C2DMReceiver.register.
 */
package com.fortysevendeg.commons.android.c2dm;

import android.content.Context;

/**
 * Handles push notification registration information.
 * 
 */
public class PushNotificationManager {

	public static void unregister(Context context) {
		C2DMessaging.unregister(context);
	}

	public static void register(Context context, String pushNotificationUsername) {
		String regId = C2DMessaging.getRegistrationId(context);
		// A null or an empty stored ID both mean there is no registration yet.
		if ("".equals(regId) || regId == null) {
			C2DMessaging.register(context, pushNotificationUsername);
		}else{
			C2DMReceiver.register(context, regId);
		}

	}

}
