/*
 * Eight compass points, declared clockwise from N: ordinal 2 is E.
 */
package com.dorvivo.ride.android.api.response;

public enum LocationHeading {
	N, NE, E, SE, S, SW, W, NW
}
