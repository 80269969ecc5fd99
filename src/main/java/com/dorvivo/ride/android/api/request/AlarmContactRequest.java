package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * One of the rider's own alarm recipients; the profile list it is put in tells SMS from e-mail.
 */
public class AlarmContactRequest extends AbstractJSONRequest {

    private String name;
    private String recipient;

    public AlarmContactRequest(String name, String recipient) {
        this.name = name;
        this.recipient = recipient;
    }

    public String getName() {
        return name;
    }

    public String getRecipient() {
        return recipient;
    }
}
