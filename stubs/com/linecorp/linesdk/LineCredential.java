// Stand-in for the LINE SDK's com.linecorp.linesdk.LineCredential (not served by any registry here): the
// credential of a LINE login, its access token.
package com.linecorp.linesdk;

/**
 * Has no scopes, unlike the LINE SDK's credential with getScopes.
 */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
