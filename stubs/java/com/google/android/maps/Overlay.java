// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer that a MapView
// draws and hands touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
