/*
 * Lazily creates one RideBackendAPIImpl on the first get() call and returns that same instance
 * afterwards.
 */
package com.dorvivo.ride.android.api;

import com.dorvivo.ride.android.api.impl.RideBackendAPIImpl;

public class APIService {

    private static RideBackendAPI instance = null;

    public static RideBackendAPI get() {

        if (instance == null) {
            instance = new RideBackendAPIImpl();
        }
        return instance;
    }
}
