package com.dorvivo.ride.android.api.request;

/**
 * Enumeration lists the command sources of remote commands.
 */
public enum BXICommandSource {
	/**
	 * android is the only command source this code can report.
	 */
	android;
}
