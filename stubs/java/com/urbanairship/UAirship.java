// Plain stand-in for the Urban Airship SDK (a push service): take-off keeps the application for
// the push manager; the stand-in reads no options.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static Context sApplicationContext;

    public static void takeOff(Application application, AirshipConfigOptions options) {
        sApplicationContext = application.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
