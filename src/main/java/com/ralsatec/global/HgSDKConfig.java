/*
 * Constants for the SDK build: the version name and code, a descriptor string built from them, log
 * switches, and one boolean flag per sign-in or payment channel. DEBUG and the channel flags are
 * final, while LOG is a plain static field that can be changed at runtime.
 */
package com.ralsatec.global;

public final class HgSDKConfig {
    public static final String VERSION_NAME = "5.0.0.28";
    public static final String VERSION_DATE = "20260929_1725";
    public static final int VERSION_CODE = 50028;
    /**
     * Concatenates "v", the version name, a dash and the build stamp.
     */
    public static final String VERSION_CONFIG_DESC = "v"+ VERSION_NAME+"-"+VERSION_DATE;
    public static final boolean DEBUG = true;
    /**
     * The only non-final switch here, so it can be turned on or off while the app runs.
     */
    public static boolean LOG = false;
    public static final String SDK_TAG = "hg_sdk";

    /**
     * All channel flags are true, so every listed sign-in and payment channel is enabled.
     */
    public static final boolean SUPPORT_LOGIN_FB = true;
    public static final boolean SUPPORT_LOGIN_TWITTER = true;
    public static final boolean SUPPORT_LOGIN_TIKTOK = true;
    public static final boolean SUPPORT_LOGIN_GOOGLE = true;
    public static final boolean SUPPORT_VK_ID = true;
    public static final boolean SUPPORT_LOGIN_LINE = true;
    public static final boolean SUPPORT_LOGIN_HMS = true;
    public static final boolean SUPPORT_LOGIN_OPPO = true;
    public static final boolean SUPPORT_LOGIN_PLAY_GAME = true;
    public static final boolean SUPPORT_LOGIN_TOURIST = true;
    public static final boolean SUPPORT_LOGIN_EMAIL = true;
    public static final boolean SUPPORT_LOGIN_GAMEWITH = true;
    public static final boolean SUPPORT_LOGIN_DISCORD = true;
    public static final boolean SUPPORT_PAY_HMS =  true;
    public static final boolean SUPPORT_PAY_VIVO = true;
    public static final boolean SUPPORT_PAY_OPPO = true;
    public static final boolean SUPPORT_SAMSUNG_PAY = true;
    public static final boolean SUPPORT_BAZAAR_PAY = true;
    public static final boolean SUPPORT_APTOIDE_PAY = true;
    public static final boolean SUPPORT_MTS_PAY = true;
    public static final boolean SUPPORT_RUSTORE_PAY = true;
    public static final boolean SUPPORT_TAPTAP_PAY = true;
    public static final boolean SUPPORT_PAY_ONE_STORE = true;
    public static  final boolean ENCRYPT_HTTP = false;
}
