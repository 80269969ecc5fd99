package com.fortysevendeg.commons.android.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class GeoLocationUtils {

	/**
	 * A Maps v1 point holds degrees as whole microdegrees (degrees * 1E6).
	 */
	public static GeoPoint Location2Geopoint(Location location) {
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}
}
