// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (not served by any registry here).
// The stand-in LoginManager makes one of these (generated user id and token) on each login.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only held in memory; the SDK also saves the token to the device and notifies listeners of
     * the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires != null && !new Date().before(expires);
    }
}
