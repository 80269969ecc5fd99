package com.fortysevendeg.commons.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
		
	/**
	 * Returns false unless an active network exists.
	 */
	public static boolean hasConnectivity (Context context, boolean roamingOK)
	{
		boolean hasConnectivity;
		ConnectivityManager connectivityManager;
		NetworkInfo nwInfo;
		
		hasConnectivity = false;
		
		connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
		nwInfo = connectivityManager.getActiveNetworkInfo();
		
		// A null active network means no connection. A connected network counts, and a roaming
		// one only when roamingOK is true.
		if (nwInfo != null && nwInfo.isConnected() && (roamingOK || !nwInfo.isRoaming())) {
			hasConnectivity = true;
		}
			
		return hasConnectivity;
	}
	
}
