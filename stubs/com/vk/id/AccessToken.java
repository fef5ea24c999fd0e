// Stand-in for VK ID SDK's com.vk.id.AccessToken (not served by any registry here).
package com.vk.id;

/**
 * Has no expiry time, unlike VK ID's AccessToken.
 */
public class AccessToken {
    private final String token;
    private final long userID;
    private final String idToken;
    private final VKIDUser userData;

    public AccessToken(String token, long userID, String idToken, VKIDUser userData) {
        this.token = token;
        this.userID = userID;
        this.idToken = idToken;
        this.userData = userData;
    }

    public String getToken() {
        return token;
    }

    public long getUserID() {
        return userID;
    }

    public String getIdToken() {
        return idToken;
    }

    public VKIDUser getUserData() {
        return userData;
    }
}
