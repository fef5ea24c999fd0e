// Stand-in for the LINE SDK's com.linecorp.linesdk.LineProfile (not served by any registry here): the profile of
// the account the stand-in LineLoginApi signs in.
package com.linecorp.linesdk;

/**
 * Only a user id; the LINE SDK's profile also has displayName.
 */
public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
