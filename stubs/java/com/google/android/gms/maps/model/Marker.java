// Plain stand-in for the Google Maps Android API v2 (Play services): a marker that a GoogleMap keeps.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String mId;
    private final List<Marker> mOwner;
    /**
     * Title, icon and draggable are fixed when the marker is made here; the Maps API Marker also
     * has setTitle, setIcon and setDraggable to change them later.
     */
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final boolean mDraggable;
    private LatLng mPosition;
    private String mSnippet;
    private boolean mInfoWindowShown;

    /**
     * Made by GoogleMap.addMarker; remove() takes the marker out of the owner list.
     */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        mId = id;
        mOwner = owner;
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mDraggable = options.isDraggable();
        mPosition = options.getPosition();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mInfoWindowShown = false;
        mOwner.remove(this);
    }
}
