package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The server's answer to a version query; no member is read.
 */
public class VersionResponse extends AbstractJSONResponse {
}
