package com.dorvivo.ride.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.api.response.VehicleEventType;
import com.urbanairship.push.PushManager;

/**
 * Receives the pushes that Urban Airship hands the app (RideApplication registers it). Opening a
 * push's notification opens MainActivity: a critical event's alert screen, or the current ride.
 *
 * The push payload's extras, all strings: "eventType" (a VehicleEventType name), "ackId" (the id
 * to acknowledge the event with), "timestamp" (the event time, epoch milliseconds) and "rideId"
 * (set on a push about the ride in progress). The alert text is the push's own alert.
 */
public class UrbanAirShipReceiver extends BroadcastReceiver {

    private static final String TAG = "UrbanAirShipReceiver";

    public static final String EXTRA_EVENT_TYPE = "eventType";
    public static final String EXTRA_ACK_ID = "ackId";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_RIDE_ID = "rideId";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received " + intent.getAction());
        if (!PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Intent main = new Intent(context, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
        if (VehicleEventType.isValidType(eventType) && VehicleEventType.isCriticalNotification(VehicleEventType.valueOf(eventType))) {
            main.putExtra(MainActivity.KEY_OPEN_CRITICAL_NOTIFICATION, true);
            main.putExtra(MainActivity.KEY_EVENT_TYPE_NOTIFICATION, eventType);
            main.putExtra(MainActivity.KEY_TEXT_CRITICAL_NOTIFICATION, intent.getStringExtra(PushManager.EXTRA_ALERT));
            main.putExtra(MainActivity.KEY_EVENT_ACK_ID_NOTIFICATION, intent.getStringExtra(EXTRA_ACK_ID));
            String timestamp = intent.getStringExtra(EXTRA_TIMESTAMP);
            if (timestamp != null) {
                main.putExtra(MainActivity.KEY_TIMESTAMP_NOTIFICATION, Long.parseLong(timestamp));
            }
        } else if (intent.hasExtra(EXTRA_RIDE_ID)) {
            main.putExtra(MainActivity.KEY_OPEN_CURRENT_RIDE, true);
        }
        context.startActivity(main);
    }
}
