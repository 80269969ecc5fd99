package com.fortysevendeg.commons.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the C2DM service's broadcasts: a REGISTRATION reply stores or clears the registration
 * ID and reports it, and a RECEIVE broadcast is a pushed message. Each event is handed on with the
 * application context.
 * 
 */
public abstract class C2DMBaseReceiver extends BroadcastReceiver {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public abstract void onRegistered(Context context, String registrationID);

	/** Called before the stored registration ID is cleared, so it can still be read. */
	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	public abstract void onMessage(Context context, Intent message);

	@Override
	public void onReceive(Context context, Intent intent) {
		Context applicationContext = context.getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			handleRegistration(applicationContext, intent);
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(applicationContext, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationID = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (error != null) {
			onError(context, error);
		} else if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(context);
			Prefs.get(context).edit().remove(C2DMessaging.REGISTRATION_ID_KEY).commit();
		} else if (registrationID != null) {
			Prefs.get(context).edit().putString(C2DMessaging.REGISTRATION_ID_KEY, registrationID).commit();
			onRegistered(context, registrationID);
		}
	}
}
