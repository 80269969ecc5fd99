/*
 * Response holder for an API token and its creation time, both null until set. getApiTokenCreated
 * returns the stored Date object itself, so changing it changes this response.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.io.Serializable;
import java.util.Date;

public class AuthenticationResponse extends AbstractJSONResponse implements Serializable {

    private String apiToken;
    private Date apiTokenCreated;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public Date getApiTokenCreated() {
        return apiTokenCreated;
    }

    public void setApiTokenCreated(Date apiTokenCreated) {
        this.apiTokenCreated = apiTokenCreated;
    }
}
