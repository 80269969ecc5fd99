/*
 * Module states in lowercase; valueOf("ENABLED") throws IllegalArgumentException, so names must
 * match exactly.
 */
package com.dorvivo.ride.android.api.response;

public enum DeviceModuleState {
    enabled, disabled, not_installed, not_supported
}
