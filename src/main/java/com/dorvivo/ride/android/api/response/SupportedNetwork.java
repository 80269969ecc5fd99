/*
 * Enumerates five network kinds, including an UNKNOWN constant.
 */
package com.dorvivo.ride.android.api.response;

public enum SupportedNetwork {
    FACEBOOK,
    TWITTER,
    IPHONE,
    ANDROID,
    UNKNOWN
}
