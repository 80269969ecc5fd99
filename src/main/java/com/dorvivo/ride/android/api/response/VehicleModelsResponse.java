/*
 * Holds a single model name string, null until set, read and written through one getter and
 * setter.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * One model of a vehicle make.
 */
public class VehicleModelsResponse extends AbstractJSONResponse {

    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
