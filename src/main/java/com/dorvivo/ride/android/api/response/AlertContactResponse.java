/*
 * Holds one alert recipient as parsed from the server: a name, a recipient string and the
 * AlertResponse.AlertType that says how the recipient is reached, each null until set.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * A recipient of an alert and the way it is told.
 */
public class AlertContactResponse extends AbstractJSONResponse {

    private AlertResponse.AlertType alertType;
    private String name;
    /**
     * Plain string; nothing here checks that it fits the alertType.
     */
    private String recipient;

    public AlertResponse.AlertType getAlertType() {
        return alertType;
    }

    public void setAlertType(AlertResponse.AlertType alertType) {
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
