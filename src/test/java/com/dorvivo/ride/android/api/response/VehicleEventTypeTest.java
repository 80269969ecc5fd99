/*
 * Checks two static lookups on VehicleEventType: which event kinds count as critical
 * notifications, and whether a raw name string is a known type.
 */
package com.dorvivo.ride.android.api.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VehicleEventTypeTest {

    @Test
    public void onlyAlarmAndTireEventsAreCritical() {
        assertTrue(VehicleEventType.isCriticalNotification(VehicleEventType.Tilt_Alert));
        assertTrue(VehicleEventType.isCriticalNotification(VehicleEventType.Rear_Tire_Temperature_High));
        assertTrue(VehicleEventType.isCriticalNotification(VehicleEventType.Theft_Geofence_Alarm));
        assertFalse(VehicleEventType.isCriticalNotification(VehicleEventType.Ignition_On));
        assertFalse(VehicleEventType.isCriticalNotification(VehicleEventType.Test_Event));
        // A null event is expected to be non-critical rather than to throw.
        assertFalse(VehicleEventType.isCriticalNotification(null));
    }

    @Test
    public void validTypeMatchesServerNamesExactly() {
        assertTrue(VehicleEventType.isValidType("Tilt_Alert"));
        // The name check is case-sensitive, so the lower-case spelling of a valid name is
        // rejected. A null name also returns false.
        assertFalse(VehicleEventType.isValidType("tilt_alert"));
        assertFalse(VehicleEventType.isValidType(null));
    }
}
