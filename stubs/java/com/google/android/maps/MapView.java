// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps): a view that draws no
// tiles but keeps a centre on a flat scale, pans with a finger drag, and draws its overlays and
// hands them its touches.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    static final int MICRODEGREES_PER_PIXEL = 10;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    private GeoPoint mMapCenter = new GeoPoint(0, 0);
    private float mLastX;
    private float mLastY;

    /**
     * Any Context is accepted and the key is ignored; the add-on's MapView throws
     * IllegalArgumentException when made outside a MapActivity.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public GeoPoint getMapCenter() {
        return mMapCenter;
    }

    void setMapCenter(GeoPoint center) {
        mMapCenter = center;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            if (overlay.onTouchEvent(event, this)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // There is no zoom here: each pixel of a drag always pans 10 microdegrees, where the
            // add-on's scale follows the zoom level.
            setMapCenter(new GeoPoint(
                    mMapCenter.getLatitudeE6() + (int) (event.getY() - mLastY) * MICRODEGREES_PER_PIXEL,
                    mMapCenter.getLongitudeE6() - (int) (event.getX() - mLastX) * MICRODEGREES_PER_PIXEL));
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }
}
