// Plain stand-in for the Google Maps Android API v2 (Play services): a map that draws nothing but
// keeps the markers, lines, shapes, camera, map type and listeners it is given. The perform*
// methods let a test or the start play a user's taps and drags.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final SupportMapFragment mFragment;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Polygon> mPolygons = new ArrayList<Polygon>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private int mNextMarkerId;
    private int mMapType = MAP_TYPE_NORMAL;
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    View getView() {
        return mFragment.getView();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mCircles.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(mPolygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(mCircles);
    }

    /**
     * The UiSettings here has empty setters and changes nothing, while the Maps API's UiSettings
     * turns the map's zoom buttons and gestures on or off.
     */
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void moveCamera(CameraUpdate update) {
        update.mMove.apply(this);
    }

    /**
     * The stand-in has nothing to animate: the camera gets where it goes at once.
     */
    public void animateCamera(CameraUpdate update) {
        update.mMove.apply(this);
    }

    void setCamera(LatLng target, float zoom) {
        mCameraTarget = target;
        mCameraZoom = zoom;
    }

    /**
     * The camera is read here as a separate target and zoom; the Maps API's GoogleMap has no such
     * getters and gives both in one CameraPosition from getCameraPosition.
     */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /**
     * Unless the listener consumes the click, the marker's info window opens and the camera
     * centres on it.
     */
    public void performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            setCamera(marker.getPosition(), mCameraZoom);
        }
    }

    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null && marker.isInfoWindowShown()) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Drags a draggable marker to the point, with the start, drag and end callbacks.
     */
    public void performMarkerDrag(Marker marker, LatLng point) {
        if (!marker.isDraggable()) {
            return;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(point);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
