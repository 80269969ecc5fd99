package com.fortysevendeg.commons.android.utils;

import android.content.Context;

public class GeneralUtils {

	/**
	 * True while an active network is connected; a roaming network that is not connected does
	 * not count.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetUtils.hasConnectivity(context, false);
	}

	/**
	 * Converts density-independent pixels to whole screen pixels, rounded to the nearest.
	 */
	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Reads a string resource of the app by its name; throws Resources.NotFoundException if the
	 * app has no string of that name.
	 */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id);
	}
}
