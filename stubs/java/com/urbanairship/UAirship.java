// Plain stand-in for the Urban Airship SDK (a push service): take-off keeps the application and
// its options for the push manager.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static Context sApplicationContext;
    private static AirshipConfigOptions sOptions;

    private UAirship() {
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        sApplicationContext = application.getApplicationContext();
        sOptions = options;
    }

    /**
     * Null before take-off.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static AirshipConfigOptions getOptions() {
        return sOptions;
    }
}
