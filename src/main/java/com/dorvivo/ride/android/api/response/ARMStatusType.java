package com.dorvivo.ride.android.api.response;

/**
 * Status of BXI device ARM state.
 */
public enum ARMStatusType {
	/**
	 * unknown is a separate value from null, so callers may need to handle both.
	 */
	armed, disarmed, transport_mode, unknown
}
