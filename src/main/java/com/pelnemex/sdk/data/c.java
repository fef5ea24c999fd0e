package com.pelnemex.sdk.data;

/**
 * Short accessors for the signed-in user's data used by the activity requests.
 */
public class c {

    /**
     * The login token, or null before login.
     */
    public static String i() {
        return SdkConfig.getToken();
    }
}
