// Plain stand-in for the Facebook SDK 3.x (a sign-in service).
package com.facebook;

public final class FacebookRequestError {

    private final Exception mException;

    FacebookRequestError(String message) {
        mException = new Exception(message);
    }

    public Exception getException() {
        return mException;
    }
}
