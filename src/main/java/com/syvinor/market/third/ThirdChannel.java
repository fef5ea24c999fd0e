package com.syvinor.market.third;

import com.syvinor.market.MkSDKConfig;

/**
 * Market channels. params are the config keys that must all be present for the channel to be
 * enabled at init; a channel with no params is only created on its first send. The adapter class
 * is looked up by name, so a channel whose adapter is left out of the build yields null.
 */
public enum ThirdChannel {
    /**
     * valueInt numbers the channels 1 to 10 in declaration order.
     */
    APPSFLYER("appsflyer", 1, new String[]{"af_dev_key"}, MkSDKConfig.SUPPORT_APPSFLYER, "ThirdAppsflyer"),
    ADJUST("adjust", 2, new String[]{"adjust_app_token"}, MkSDKConfig.SUPPORT_ADJUST, "ThirdAdjust"),
    FACEBOOK("facebook", 3, new String[]{"fb_app_id"}, MkSDKConfig.SUPPORT_FACEBOOK, "ThirdFacebook"),
    FIREBASE("firebase", 4, new String[]{}, MkSDKConfig.SUPPORT_FIREBASE, "ThirdFirebase"),
    APPMETRICA("appmetrica", 5, new String[]{"AppMetrica_API_KEY"}, MkSDKConfig.SUPPORT_APPMETRICA, "ThirdAppMetrica"),
    UNIFIED("unified", 6, new String[]{}, MkSDKConfig.SUPPORT_UNIFIED, "ThirdUnified"),
    BDC("bdc", 7, new String[]{"bdc_channel_name", "bdc_channel_id"}, MkSDKConfig.SUPPORT_BDC, "ThirdBdc"),
    GDT_ACTION("gdt_action", 8, new String[]{"gdt_user_action_set_id", "gdt_app_secret_key"},
            MkSDKConfig.SUPPORT_GDT_ACTION, "ThirdGdtAction"),
    Kwai("kwai", 9, new String[]{"kwai_app_id", "kwai_app_name", "kwai_is_debug"}, MkSDKConfig.SUPPORT_KWAI, "ThirdKwai"),
    RANGERS_APP_LOG("rangers_app_log", 10, new String[]{"rangers_app_log_app_id", "rangers_app_log_is_game_mode"},
            MkSDKConfig.SUPPORT_RANGERS_APP_LOG, "ThirdRangersAppLog");

    private final String tag;
    private final int valueInt;
    private final String[] params;
    private final boolean support;
    private final String className;

    ThirdChannel(String tag, int valueInt, String[] params, boolean support, String simpleClassName) {
        this.tag = tag;
        this.valueInt = valueInt;
        this.params = params;
        this.support = support;
        // Adapters must live in com.syvinor.market.third under this simple name.
        this.className = "com.syvinor.market.third." + simpleClassName;
    }

    public String getTag() {
        return tag;
    }

    public int getValueInt() {
        return valueInt;
    }

    /**
     * Returns the enum's own array, so changing it changes the constant.
     */
    public String[] getParams() {
        return params;
    }

    public boolean isSupport() {
        return support;
    }

    /**
     * Null when the adapter class is not in the build (or is not a BaseThird).
     */
    @SuppressWarnings("unchecked")
    public Class<? extends BaseThird> getThirdClass() {
        // An unsupported channel gives null without loading the class.
        if (!support) return null;
        try {
            // Throwable is caught so a missing class and a linkage error of its dependencies both
            // give null.
            Class<?> clz = Class.forName(className);
            // A class that exists but is not a BaseThird also gives null.
            return BaseThird.class.isAssignableFrom(clz) ? (Class<? extends BaseThird>) clz : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
