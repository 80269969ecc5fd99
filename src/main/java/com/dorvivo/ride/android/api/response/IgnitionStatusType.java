/*
 * Ignition states with lowercase names; only "on" matches, valueOf("ON") fails.
 */
package com.dorvivo.ride.android.api.response;

public enum IgnitionStatusType {
	on, off, unknown
}
