/*
 * Callback that receives a ride response when the current ride changes.
 */
package com.dorvivo.ride.android.fragments.ride;

import com.dorvivo.ride.android.api.response.RideResponse;

public interface OnCurrentRideChangedListener {
    public abstract void onCurrentRideChanged(RideResponse currentRide);
}
