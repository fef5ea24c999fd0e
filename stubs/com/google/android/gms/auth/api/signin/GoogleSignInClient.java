// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin), which no
// registry here serves: the client that gives the sign-in Intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** An inert Intent (no activity answers it); its result goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
