// Stand-in for Sign in with Google (googleid, com.google.android.libraries.identity.googleid). The
// real googleid is served, but it builds on androidx.credentials, which is a stand-in here (see
// androidx.credentials.CredentialManager). With no Google account service, the stand-in makes the
// signed-in account itself: one per process, with an e-mail id and an unsigned JWT-shaped id
// token whose audience is the requested server client id, so the project's login goes on to its
// own server.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;
import android.util.Base64;

import androidx.credentials.CustomCredential;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    private static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    private static final String KEY_DISPLAY_NAME =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";
    private static final String USER = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private static final String NAME = "Stand-in User";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /** Throws IllegalArgumentException when the data holds no id token, as upstream refuses it. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString(KEY_ID) == null || data.getString(KEY_ID_TOKEN) == null) {
            throw new IllegalArgumentException("The data is not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    /** The signed-in account for a sign-in request with this server client id and nonce. */
    static GoogleIdTokenCredential signedIn(String serverClientId, String nonce) {
        String email = "user." + USER + "@example.com";
        String claims = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + serverClientId + "\",\"sub\":\""
                + USER + "\",\"name\":\"" + NAME + "\",\"email\":\"" + email + "\",\"nonce\":\"" + nonce + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + "}";
        Bundle data = new Bundle();
        data.putString(KEY_ID, email);
        // The token has alg none and an empty signature, unlike Google's signed tokens, so a
        // server that checks the signature refuses it.
        data.putString(KEY_ID_TOKEN, encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims) + ".");
        data.putString(KEY_DISPLAY_NAME, NAME);
        return new GoogleIdTokenCredential(data);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }
}
