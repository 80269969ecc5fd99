package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The server's answer to a push registration; only its success matters.
 */
public class PushRegistrationResponse extends AbstractJSONResponse {
}
