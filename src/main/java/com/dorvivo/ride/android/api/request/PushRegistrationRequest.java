/*
 * Holds the three values of a push registration body, a device token and device id as strings and
 * a DeviceType, each null until its setter is called.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * Registers this phone for push notifications.
 */
public class PushRegistrationRequest extends AbstractJSONRequest {

    private String deviceToken;
    private String deviceId;
    /**
     * No default is chosen here, so the type stays null unless the caller sets it.
     */
    private DeviceType deviceType;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
