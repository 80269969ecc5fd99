/*
 * A bean whose fields, set one by one through setters, describe a geofence alert and its
 * recipients; createAlert and updateAlert send its toJSON as the body. No field is checked here,
 * and any number left unset stays 0.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import java.util.List;

/**
 * A geofence alert: a circle of meters around latitude and longitude, or, when meters is 0, the
 * box between the north-east and south-west corners. rideId is set only for an alert of a ride.
 */
public class AlertRequest extends AbstractJSONRequest {

    private String rideId;
    private String title;
    /**
     * A free string; nothing here limits its values.
     */
    private String alertTrigger;
    private String message;
    private double latitude;
    private double longitude;
    /**
     * A long starts at 0, so an alert whose meters are never set is a box alert.
     */
    private long meters;
    /**
     * The box needs all four corners set; any left unset stays 0.0, which is itself a valid
     * coordinate.
     */
    private double neLatitude;
    private double neLongitude;
    private double swLatitude;
    private double swLongitude;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show in the
     * request.
     */
    private List<AlertContactRequest> recipients;

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlertTrigger() {
        return alertTrigger;
    }

    public void setAlertTrigger(String alertTrigger) {
        this.alertTrigger = alertTrigger;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public long getMeters() {
        return meters;
    }

    public void setMeters(long meters) {
        this.meters = meters;
    }

    public double getNeLatitude() {
        return neLatitude;
    }

    public void setNeLatitude(double neLatitude) {
        this.neLatitude = neLatitude;
    }

    public double getNeLongitude() {
        return neLongitude;
    }

    public void setNeLongitude(double neLongitude) {
        this.neLongitude = neLongitude;
    }

    public double getSwLatitude() {
        return swLatitude;
    }

    public void setSwLatitude(double swLatitude) {
        this.swLatitude = swLatitude;
    }

    public double getSwLongitude() {
        return swLongitude;
    }

    public void setSwLongitude(double swLongitude) {
        this.swLongitude = swLongitude;
    }

    public List<AlertContactRequest> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<AlertContactRequest> recipients) {
        this.recipients = recipients;
    }
}
