// Plain stand-in for the Urban Airship SDK (a push service): the settings in the app's
// assets/airshipconfig.properties, when that file is there.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    public final Properties properties = new Properties();

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        try {
            InputStream in = context.getAssets().open("airshipconfig.properties");
            try {
                options.properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.d("UAirship", "No airshipconfig.properties, default options");
        }
        return options;
    }
}
