// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin), which no
// registry here serves: an account the stand-in makes.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String idToken, String displayName, String email) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
