// Plain stand-in for the Facebook SDK 3.x (a sign-in service): a token kept from an earlier sign-in.
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {

    final String mToken;
    final Date mExpires;
    final List<String> mPermissions;

    private AccessToken(String token, Date expires, List<String> permissions) {
        mToken = token;
        mExpires = expires;
        mPermissions = permissions;
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
            AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime, permissions);
    }
}
