package com.fortysevendeg.commons.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the registration requests to the platform's C2DM service and keeps the registration ID
 * that its reply gives (see C2DMBaseReceiver).
 * 
 */
public class C2DMessaging {

	/** Key of the registration ID in the Prefs file; C2DMReceiver reads the same key. */
	static final String REGISTRATION_ID_KEY = "deviceRegistrationID";

	private static final String C2DM_PACKAGE = "com.google.android.gsf";

	/**
	 * Asks for a registration ID for the given sender account; the service answers with a
	 * REGISTRATION broadcast.
	 */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(C2DM_PACKAGE);
		intent.putExtra("app", appPendingIntent(context));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(C2DM_PACKAGE);
		intent.putExtra("app", appPendingIntent(context));
		context.startService(intent);
	}

	/**
	 * @return the stored registration ID, or "" if there is none.
	 */
	public static String getRegistrationId(Context context) {
		return Prefs.get(context).getString(REGISTRATION_ID_KEY, "");
	}

	/** Names this app to the service, which replies to it. */
	private static PendingIntent appPendingIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	}
}
