/*
 * Carries the body for creating a ride or changing one: vehicle id, title, description, a sharing
 * flag, a start date and a state from the nested RideState enum. Every field is an object type, so
 * each starts null until its setter is called.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import java.util.Date;

/**
 * A new ride, or a ride's new state. Fields left null are not sent.
 */
public class RideRequest extends AbstractJSONRequest {

    /**
     * The states a ride goes through: started, paused and resumed, then stopped.
     */
    public enum RideState {
        /**
         * Declared in this order, so ordinal() and compareTo rank IN_PROGRESS below PAUSED below
         * STOPPED.
         */
        IN_PROGRESS, PAUSED, STOPPED
    }

    private String vehicleId;
    private String title;
    private String description;
    /**
     * Boxed Boolean, so leaving it null differs from setting false.
     */
    private Boolean shareProgressToTwitter;
    /**
     * The setter keeps the caller's Date object itself, not a copy, so later changes to that Date
     * show here.
     */
    private Date startDate;
    private RideState currentState;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getShareProgressToTwitter() {
        return shareProgressToTwitter;
    }

    public void setShareProgressToTwitter(Boolean shareProgressToTwitter) {
        this.shareProgressToTwitter = shareProgressToTwitter;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public RideState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(RideState currentState) {
        this.currentState = currentState;
    }
}
