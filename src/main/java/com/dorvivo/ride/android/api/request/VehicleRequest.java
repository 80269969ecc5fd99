/*
 * Request holder describing a vehicle. It has text fields for make, model, type, VIN and release
 * year. It also has whole-number mileage figures for current mileage, the maintenance reminder
 * interval and the mileage at last maintenance. Setters store values as given, with no validation
 * or formatting.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

public class VehicleRequest extends AbstractJSONRequest {

    private String make;
    private String model;
    private String vehicleType;
    private String vin;
    /**
     * The year is kept as a String, so "2015" travels as text and no numeric range is checked.
     */
    private String releaseYear;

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

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Primitive longs start at 0, so an unset mileage cannot be told apart from zero. Copying
     * DeviceStatusResponse's Double mileage in with a (long) cast truncates it: 12345.9 becomes
     * 12345.
     */
    private long currentMileage;
    private long maintenanceReminderMilesInterval;
    private long lastMaintenanceMiles;

    public long getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(long currentMileage) {
        this.currentMileage = currentMileage;
    }

    public long getMaintenanceReminderMilesInterval() {
        return maintenanceReminderMilesInterval;
    }

    public void setMaintenanceReminderMilesInterval(long maintenanceReminderMilesInterval) {
        this.maintenanceReminderMilesInterval = maintenanceReminderMilesInterval;
    }

    public long getLastMaintenanceMiles() {
        return lastMaintenanceMiles;
    }

    public void setLastMaintenanceMiles(long lastMaintenanceMiles) {
        this.lastMaintenanceMiles = lastMaintenanceMiles;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
