/*
 * Holds one of two sign-in forms, chosen by the constructor used; with no setters, the fields
 * never change after construction, and authenticate posts its toJSON to /auth, with the current
 * token when there is one.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import java.util.Date;

/**
 * Sign-in either with a user name and password, or with a third-party account (platform, its id,
 * name, access token and the token's expiry date).
 */
public class AuthenticationRequest extends AbstractJSONRequest {

    private String userName;
    private String password;
    private String platform;
    private String thirdPartyId;
    private String thirdPartyName;
    private String token;
    private Date expires;

    /**
     * Password sign-in: the platform and all third-party fields stay null.
     */
    public AuthenticationRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Third-party sign-in: password stays null, and a userName may go along with the account.
     */
    public AuthenticationRequest(String userName, String platform, String thirdPartyId, String thirdPartyName, String token, Date expires) {
        this.userName = userName;
        this.platform = platform;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartyName = thirdPartyName;
        this.token = token;
        this.expires = expires;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPlatform() {
        return platform;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
