/*
 * A plain bean whose three string fields, all null until set, describe one recipient of an alert;
 * AlertRequest holds a list of them as its recipients, and toJSON, inherited from
 * AbstractJSONRequest, turns a request into a body.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * A recipient of an alert. alertType is the name of an AlertResponse.AlertType.
 */
public class AlertContactRequest extends AbstractJSONRequest {

    private String alertType;
    private String name;
    private String recipient;

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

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
