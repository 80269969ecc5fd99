/*
 * Holds a ride note as parsed from the server: its text, the position it was written at and its
 * creation time. The position is two primitive doubles that read 0.0 when not sent, while the
 * creation Date stays null.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.Date;

/**
 * A note of a ride, with where it was written (0.0 when unknown) and when.
 */
public class NoteResponse extends AbstractJSONResponse {

    private String note;
    private double latitude;
    private double longitude;
    private Date created;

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

    public Date getCreated() {
        return created;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so later changes to it show here.
     */
    public void setCreated(Date created) {
        this.created = created;
    }
}
