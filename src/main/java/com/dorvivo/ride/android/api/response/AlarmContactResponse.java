package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * One of the rider's own alarm recipients: a phone number or an e-mail address, by the list it
 * is in.
 */
public class AlarmContactResponse extends AbstractJSONResponse {

    private String name;
    private String recipient;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }
}
