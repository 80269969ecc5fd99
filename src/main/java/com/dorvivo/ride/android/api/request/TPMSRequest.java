/*
 * Request holder for front and rear tyre alert thresholds. Each tyre gets a high and a low
 * pressure level but only a high temperature level. The field names match the alert-level fields
 * of DeviceStatusResponse, so values can be copied across one setter at a time. The class declares
 * Serializable alongside its JSON request base.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import java.io.Serializable;

public class TPMSRequest extends AbstractJSONRequest implements Serializable {

    /**
     * Double rather than double, so an unset level stays null instead of reading as 0.0; passing
     * null to a setter clears a level.
     */
    private Double frontTirePressureHighAlertLevel;

    private Double frontTirePressureLowAlertLevel;

    private Double rearTirePressureHighAlertLevel;

    private Double rearTirePressureLowAlertLevel;

    private Double frontTireTemperatureHighAlertLevel;

    private Double rearTireTemperatureHighAlertLevel;

    /**
     * Returns the boxed value. Assigning it to a double unboxes it and throws NullPointerException
     * when the level was never set.
     */
    public Double getFrontTirePressureHighAlertLevel() {
        return frontTirePressureHighAlertLevel;
    }

    /**
     * No range check: a low level above the high level, or a negative value, is stored as given.
     */
    public void setFrontTirePressureHighAlertLevel(Double frontTirePressureHighAlertLevel) {
        this.frontTirePressureHighAlertLevel = frontTirePressureHighAlertLevel;
    }

    public Double getFrontTirePressureLowAlertLevel() {
        return frontTirePressureLowAlertLevel;
    }

    public void setFrontTirePressureLowAlertLevel(Double frontTirePressureLowAlertLevel) {
        this.frontTirePressureLowAlertLevel = frontTirePressureLowAlertLevel;
    }

    public Double getFrontTireTemperatureHighAlertLevel() {
        return frontTireTemperatureHighAlertLevel;
    }

    public void setFrontTireTemperatureHighAlertLevel(Double frontTireTemperatureHighAlertLevel) {
        this.frontTireTemperatureHighAlertLevel = frontTireTemperatureHighAlertLevel;
    }

    public Double getRearTirePressureHighAlertLevel() {
        return rearTirePressureHighAlertLevel;
    }

    public void setRearTirePressureHighAlertLevel(Double rearTirePressureHighAlertLevel) {
        this.rearTirePressureHighAlertLevel = rearTirePressureHighAlertLevel;
    }

    public Double getRearTirePressureLowAlertLevel() {
        return rearTirePressureLowAlertLevel;
    }

    public void setRearTirePressureLowAlertLevel(Double rearTirePressureLowAlertLevel) {
        this.rearTirePressureLowAlertLevel = rearTirePressureLowAlertLevel;
    }

    public Double getRearTireTemperatureHighAlertLevel() {
        return rearTireTemperatureHighAlertLevel;
    }

    public void setRearTireTemperatureHighAlertLevel(Double rearTireTemperatureHighAlertLevel) {
        this.rearTireTemperatureHighAlertLevel = rearTireTemperatureHighAlertLevel;
    }

}
