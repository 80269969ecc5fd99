/*
 * Holds the body of a note request: a text and a latitude and longitude, with every field set and
 * read through its own getter and setter.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * A note added to a ride, with where it was written (0.0 when unknown).
 */
public class NoteRequest extends AbstractJSONRequest {

    private String note;
    /**
     * Primitive, so a position never set reads 0.0 and cannot be told from a real 0.0 coordinate.
     */
    private double latitude;
    private double longitude;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
