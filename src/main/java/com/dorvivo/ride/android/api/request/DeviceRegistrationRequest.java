/*
 * A bean of three strings, all null until set; registerDevice posts its toJSON to /devices.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * Registers the tracking device with the given IMEI on one of the rider's vehicles.
 */
public class DeviceRegistrationRequest extends AbstractJSONRequest {

    private String imei;
    private String vehicleId;
    /**
     * A free string, with nothing here limiting its values.
     */
    private String type;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
