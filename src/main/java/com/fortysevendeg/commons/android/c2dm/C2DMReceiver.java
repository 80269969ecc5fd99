/*
 * Turns push-service callbacks into calls on the app. Registration and unregistration go straight
 * to the receiving Context when it implements PushNotificationReceiver, and are only logged
 * otherwise. Errors and incoming messages are forwarded by starting the service whose class name
 * is read from the string resource "service_class_push_notification".
 */
package com.fortysevendeg.commons.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fortysevendeg.commons.android.utils.GeneralUtils;

import java.util.Set;

/**
 * Called internally by the push notification service to deal with various
 * registration events and push notifications.
 * 
 * This class can only delegate registration events to the context if that
 * context implements PushNotificationReceiver.
 * 
 */
public class C2DMReceiver extends C2DMBaseReceiver {

	public C2DMReceiver() {
		super();
	}

	@Override
	public void onRegistered(Context context, String registrationID) {
		register(context, registrationID);
		
	}
	
	/**
	 * Public and static so PushNotificationManager can report an already stored registration ID
	 * through the same path used for a fresh one.
	 */
	public static void register(Context context, String registrationID) {
		if (PushNotificationReceiver.class.isAssignableFrom(context.getClass())) {
			PushNotificationReceiver receiver = (PushNotificationReceiver) context;
			receiver.onPushRegistered(registrationID);
		}else{
			Log.e(C2DMReceiver.class.getName(), String.format("Can't register, %s does not implement %s", context.getClass().getName(), PushNotificationReceiver.class));
		}
	}

	@Override
	public void onUnregistered(Context context) {
		// The ID is read from the "C2DM_PREFS" store under C2DMessaging.REGISTRATION_ID_KEY; null
		// is passed on when nothing was stored.
		String deviceRegistrationID = Prefs.get(context).getString(C2DMessaging.REGISTRATION_ID_KEY, null);
		if (PushNotificationReceiver.class.isAssignableFrom(context.getClass())) {
			PushNotificationReceiver receiver = (PushNotificationReceiver) context;
			receiver.onPushUnregistered(deviceRegistrationID);
		}else{
			Log.e(getClass().getName(), String.format("Can't unregister, %s does not implement %s", context.getClass().getName(), PushNotificationReceiver.class));
		}
		
	}

	@Override
	public void onError(Context context, String errorId) {
		// The error reaches the service only as the "errorId" extra on an intent that carries no
		// other extras.
		String klass = GeneralUtils.getString(context, "service_class_push_notification");
        Intent i = new Intent();
        i.setClassName(context, klass);
        i.putExtra("errorId", errorId);
        context.startService(i);
	}

	@Override
	public void onMessage(Context context, Intent message) {
		String klass = GeneralUtils.getString(context, "service_class_push_notification");
        Intent i = new Intent();
        i.setClassName(context, klass);
        
        Set<String> extraNames = message.getExtras().keySet();
        
        // Each extra is copied through getStringExtra, so an extra whose value is not a String
        // arrives in the service intent as null.
        for (String name : extraNames) {
        	i.putExtra(name, message.getStringExtra(name));
		}
        
        context.startService(i);
		
		
	}

}
