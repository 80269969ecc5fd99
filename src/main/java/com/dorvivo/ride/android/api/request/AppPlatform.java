/*
 * Platform enum with a single constant, ANDROID, at ordinal zero.
 */
package com.dorvivo.ride.android.api.request;

public enum AppPlatform {
    ANDROID
}
