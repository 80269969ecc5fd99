/*
 * Pairs one module kind with its state, as held in DeviceStatusResponse's modules list. Either
 * field is null until set, which differs from the not_installed and not_supported states.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

public class DeviceModuleResponse extends AbstractJSONResponse {
    private DeviceModuleType moduleType;
    private DeviceModuleState moduleState;

    public void setModuleState(DeviceModuleState moduleState) {
        this.moduleState = moduleState;
    }

    public void setModuleType(DeviceModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public DeviceModuleType getModuleType() {
        return moduleType;
    }

    public DeviceModuleState getModuleState() {
        return moduleState;
    }

}
