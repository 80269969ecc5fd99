/*
 * Lists the vehicle event kinds. Response strings are matched against the constants' exact names,
 * so renaming a constant changes which strings are recognised. isCriticalNotification marks a
 * fixed subset as critical.
 */
package com.dorvivo.ride.android.api.response;

public enum VehicleEventType {
	Ignition_On,
	Ignition_Off,
	Geofence_Exited,
	Geofence_Entered,
	Firmware_Update_Started,
    Firmware_Update_Complete,
	Low_Battery,
	Ext_Batt_Disconnected,
	Perimeter_Alarm,
	Tilt_Alert,
	Shock_Alarm,
    Ignition_Alarm,
    Panic_Alarm,
    Location_Report,
    User_Reported_Vehicle_Theft,
    User_Reported_Vehicle_Found,
    Tire_Pressure_Alarm,
    Theft_Geofence_Alarm,
    Test_Event,
    Ignition_Off_Ride,
    Front_Tire_Pressure_Low,
    Front_Tire_Pressure_High,
    Front_Tire_Temperature_High,
    Rear_Tire_Pressure_Low,
    Rear_Tire_Pressure_High,
    Rear_Tire_Temperature_High,
    Front_Tire_Other,
    Rear_Tire_Other;

    /**
     * Scans values() in order and compares names exactly. A null or wrongly cased string returns
     * false, so a later Enum.valueOf on a true result cannot throw.
     */
    public static boolean isValidType(String event) {
        boolean bolReturn = false;

        for(VehicleEventType vet : values()) {
            if(vet.name().equals(event)) {
                bolReturn = true;
                break;
            }
        }

        return bolReturn;
    }

    /**
     * Null returns false. The critical set holds 14 constants, including all front and rear tire
     * pressure and temperature alerts but not the two Other tire kinds, Low_Battery or the plain
     * geofence events. A new constant counts as non-critical unless it is added here.
     */
    public static boolean isCriticalNotification(VehicleEventType vet) {
        boolean bolReturn = false;
        if (vet != null) {
            if (vet == Tilt_Alert || vet == Shock_Alarm || vet == Ignition_Alarm ||
                    vet == Panic_Alarm || vet == Tire_Pressure_Alarm
                    || vet == Front_Tire_Pressure_Low || vet == Front_Tire_Pressure_High
                    || vet == Front_Tire_Temperature_High || vet == Rear_Tire_Pressure_Low
                    || vet == Rear_Tire_Pressure_High || vet == Rear_Tire_Temperature_High
                    || vet == Ext_Batt_Disconnected || vet == Perimeter_Alarm
                    || vet == Theft_Geofence_Alarm) {
                bolReturn = true;
            }
        }
        return bolReturn;
    }
}
