// Plain stand-in for the Facebook SDK 3.x (a sign-in service).
package com.facebook;

public final class Response {

    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
