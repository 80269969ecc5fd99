/*
 * Holds one vehicle as read from a JSON response: identity, make, model and year, mileage and
 * service figures, device status, photo, and last and recent location events. Two values are
 * derived. getNextServiceCalculation clamps negatives to zero, and getDisplayName joins year, make
 * and model. Equality and hashing use only id, which must be non-null for either to work.
 */
package com.dorvivo.ride.android.api.response;

import android.text.TextUtils;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

public class VehicleResponse extends AbstractJSONResponse {
    private String                      id;
    private String                      make;
    private String                      model;
    /**
     * Mileage and service fields are boxed Longs and stay null when the response leaves them out.
     */
    private Long                        currentMileage;
    private Long                        maintenanceReminderMilesInterval;
    private String                      vin;
    private Long                        lastMaintenanceMiles;
    private DeviceStatusResponse        deviceStatus;
    private PhotoResponse               photo;
    private String                      releaseYear;
    private VehicleEventResponse        lastKnownLocationEvent;
    /**
     * Holds the raw value, which may be negative; only its getter applies the clamp.
     */
    private Long                        nextServiceCalculation;
    private Long                        distanceLogged;
    /**
     * Recent locations come as a nested wrapper, so reaching them takes
     * getRecentLocations().getVehicleEvents(), and either step may return null.
     */
    private VehicleEventListResponse    recentLocations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Long getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(Long currentMileage) {
        this.currentMileage = currentMileage;
    }

    public Long getMaintenanceReminderMilesInterval() {
        return maintenanceReminderMilesInterval;
    }

    public void setMaintenanceReminderMilesInterval(Long maintenanceReminderMilesInterval) {
        this.maintenanceReminderMilesInterval = maintenanceReminderMilesInterval;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Long getLastMaintenanceMiles() {
        return lastMaintenanceMiles;
    }

    public void setLastMaintenanceMiles(Long lastMaintenanceMiles) {
        this.lastMaintenanceMiles = lastMaintenanceMiles;
    }

    public DeviceStatusResponse getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatusResponse deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public PhotoResponse getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoResponse photo) {
        this.photo = photo;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public VehicleEventResponse getLastKnownLocationEvent() {
        return lastKnownLocationEvent;
    }

    public void setLastKnownLocationEvent(VehicleEventResponse lastKnownLocationEvent) {
        this.lastKnownLocationEvent = lastKnownLocationEvent;
    }

    /**
     * Null when the server sent no value. Negative values are clamped, so -120 comes back as 0.
     */
    public Long getNextServiceCalculation() {
        //make sure we don't show negatives in the UI
        return nextServiceCalculation == null ? null : Math.max(nextServiceCalculation, 0L);
    }

    public void setNextServiceCalculation(Long nextServiceCalculation) {
        this.nextServiceCalculation = nextServiceCalculation;
    }

    public Long getDistanceLogged() {
        return distanceLogged;
    }

    public void setDistanceLogged(Long distanceLogged) {
        this.distanceLogged = distanceLogged;
    }

    public VehicleEventListResponse getRecentLocations() {
        return recentLocations;
    }

    public void setRecentLocations(VehicleEventListResponse recentLocations) {
        this.recentLocations = recentLocations;
    }

    /**
     * Joins the non-empty parts among year, make and model with single spaces. A space goes in
     * only once the builder already holds text, so there is no leading or double space. Example:
     * year empty, make "A", model "B" gives "A B"; all three empty gives "".
     */
    public String getDisplayName() {
        StringBuilder sbReturn = new StringBuilder();
        // TextUtils.isEmpty treats null and "" alike, so a missing part is skipped.
        if (!TextUtils.isEmpty(this.getReleaseYear())) {
            sbReturn.append(this.getReleaseYear());
        }
        if (!TextUtils.isEmpty(this.getMake())) {
            if (sbReturn.length() > 0) {
                sbReturn.append(" ");
            }
            sbReturn.append(this.getMake());
        }
        if (!TextUtils.isEmpty(this.getModel())) {
            if (sbReturn.length() > 0) {
                sbReturn.append(" ");
            }
            sbReturn.append(this.getModel());
        }
        return sbReturn.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleResponse that = (VehicleResponse) o;

        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when id is null, so instances without an id cannot be put in
        // hash-based collections.
        return id.hashCode();
    }
}
