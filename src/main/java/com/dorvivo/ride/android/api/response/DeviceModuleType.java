/*
 * Module kinds with mixed-case names; valueOf needs the exact spelling, such as PerimeterSensor.
 */
package com.dorvivo.ride.android.api.response;

public enum DeviceModuleType {
    PerimeterSensor, TPMS, Siren, Remote
}
