package com.fortysevendeg.commons.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

	/**
	 * Gets the app's settings. The settings are attached to the <b>app</b> not
	 * to the account or user.
	 */
	public static SharedPreferences get(Context context) {
		// All C2DM state shares one private preferences file, so keys must not clash across
		// features.
		return context.getSharedPreferences("C2DM_PREFS", Context.MODE_PRIVATE);
	}
}
