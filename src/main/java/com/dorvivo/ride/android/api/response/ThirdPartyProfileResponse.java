/*
 * Holds a linked third-party account profile read from a JSON response: the network, the account's
 * id, name and token, an expiry date and an active flag. It has only getters and setters. Because
 * network is a plain String and not a SupportedNetwork, any value from the response passes through
 * without being checked.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.Date;

public class ThirdPartyProfileResponse extends AbstractJSONResponse {
    private String  network;
    private String  thirdPartyId;
    private String  thirdPartyName;
    /**
     * Primitive, so it reads false if the response never sets it.
     */
    private boolean active;
    private String  thirdPartyToken;
    /**
     * Null when the response gives no expiry; callers comparing it to the current time must check
     * for that first.
     */
    private Date    expires;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }
}
