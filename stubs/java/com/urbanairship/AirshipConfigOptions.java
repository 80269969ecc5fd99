// Plain stand-in for the Urban Airship SDK (a push service): the take-off options, of which the
// stand-in needs none.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
