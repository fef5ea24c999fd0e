package com.pelnemex.sdk.data;

import java.util.Locale;

/**
 * SDK-wide constants and the defaults that SDKConfig falls back to.
 */
public class Consts {

    /**
     * Game config switch: login goes to the accelerated (UP) host when enabled.
     */
    public static final String LOGIN_UP = "LOGIN_UP";

    /**
     * Game (product) and project ids used when the game sets none.
     */
    public static String productId = "356";
    public static String projectId = "356624";

    public static String country = Locale.getDefault().getCountry();
    public static String language = Locale.getDefault().getLanguage();
}
