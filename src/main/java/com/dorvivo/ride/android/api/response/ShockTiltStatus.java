/*
 * Two lowercase constants, supported and not_supported, matched by their exact spelling.
 */
package com.dorvivo.ride.android.api.response;

public enum ShockTiltStatus {
	supported,
	not_supported
}
