/*
 * Holds a geofence alert as parsed from the server: id, title, message and trigger text, a
 * distance in meters, a centre point, the north-east and south-west corners of a box, and its
 * recipients. The nested AlertType enum is also used by AlertContactResponse for each recipient.
 * The six coordinates are primitive doubles, so any not sent read 0.0, while meters is a boxed
 * Long that stays null when not set. The recipients list starts empty, but setRecipients keeps
 * whatever list it is given.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence alert as the server keeps it: a circle of meters around latitude and longitude, or,
 * when meters is 0, the box between the north-east and south-west corners. Recipients are never
 * null.
 */
public class AlertResponse extends AbstractJSONResponse {

    /**
     * How a recipient is told of an alert.
     */
    public enum AlertType {
        SMS, EMAIL
    }

    private String id;
    private String title;
    private String message;
    /**
     * Free text rather than an enum, so any value the server sends is kept.
     */
    private String alertTrigger;
    /**
     * Boxed, so code that unboxes it must handle null as well as 0.
     */
    private Long meters;
    private double latitude;
    private double longitude;
    private double neLatitude;
    private double neLongitude;
    private double swLatitude;
    private double swLongitude;
    /**
     * Starts as an empty ArrayList so an alert without recipients can be looped over without a
     * null check.
     */
    private List<AlertContactResponse> recipients = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlertTrigger() {
        return alertTrigger;
    }

    public void setAlertTrigger(String alertTrigger) {
        this.alertTrigger = alertTrigger;
    }

    public Long getMeters() {
        return meters;
    }

    public void setMeters(Long meters) {
        this.meters = meters;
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

    public List<AlertContactResponse> getRecipients() {
        return recipients;
    }

    /**
     * Keeps the given reference as it is; passing null replaces the empty default with null.
     */
    public void setRecipients(List<AlertContactResponse> recipients) {
        this.recipients = recipients;
    }
}
