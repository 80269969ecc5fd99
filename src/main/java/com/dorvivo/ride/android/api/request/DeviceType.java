package com.dorvivo.ride.android.api.request;

/**
* Enum listing the supported device types.
 */
public enum DeviceType {
    /**
     * The constants are upper case, unlike the lower case BXI enums.
     */
    IPHONE, ANDROID;
}
