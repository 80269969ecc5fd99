package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The server's answer to a share; only its success matters.
 */
public class ShareResponse extends AbstractJSONResponse {
}
