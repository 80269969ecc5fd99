/*
 * Two app lifecycle states; valueOf accepts only FOREGROUND or BACKGROUND exactly.
 */
package com.dorvivo.ride.android.api.request;

public enum AppEvent {
FOREGROUND,
    BACKGROUND
}
