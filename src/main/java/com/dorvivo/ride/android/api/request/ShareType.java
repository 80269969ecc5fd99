/*
 * Share kinds as an enum whose only constant is RIDE.
 */
package com.dorvivo.ride.android.api.request;

public enum ShareType {
    RIDE
}
