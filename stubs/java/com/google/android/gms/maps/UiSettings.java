// Plain stand-in for the Google Maps Android API v2 (Play services): the switches of a map's
// controls, which a map that draws no controls has no use for.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
