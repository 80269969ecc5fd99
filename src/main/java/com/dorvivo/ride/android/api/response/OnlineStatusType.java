/*
 * Connectivity states, including deepsleep and unknown; valueOf requires the exact lowercase
 * names.
 */
package com.dorvivo.ride.android.api.response;

public enum OnlineStatusType {
	online, offline, deepsleep, unknown
}
