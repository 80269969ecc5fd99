// Plain stand-in for the Facebook SDK 3.x (a sign-in service).
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_NATIVE
}
