package com.dorvivo.ride.android.utils;

import android.content.Context;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventType;
import com.fortysevendeg.commons.android.utils.GeneralUtils;

public class ResourceUtils {

    /**
     * The text shown for an event: the string "event_" + its VehicleEventType name; an unknown type
     * shows the server's name with spaces, and no type a generic text.
     */
    public static String getEventDisplay(Context context, VehicleEventResponse event) {
        VehicleEventType type = event.getEventTypeEnum();
        if (type != null) {
            return GeneralUtils.getString(context, "event_" + type.name());
        }
        return event.getEventType() != null ? event.getEventType().replace('_', ' ') : context.getString(R.string.event_unknown);
    }
}
