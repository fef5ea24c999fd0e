package com.ralsatec.global.third;

import android.content.Context;

import com.ralsatec.global.HgSDKConfig;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Login and pay channels. valueInt is the userType sent to the server and stored in the login
 * cache, so the values must never change. Login channels come first: a linear scan of values()
 * by valueInt then finds the login channel before a pay channel that shares its number (HMS pay
 * and OPPO login are both 11). The names returned by the get*Name methods are resource names of
 * com.ralsatec.global.R, resolved at run time.
 */
public enum ThirdChannel {
    // Login channels (userType)
    TOURIST(0, "Guest", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_TOURIST, null,
            "hg_sdk_icon_tourist", "hg_sdk_icon_tourist_rectangle", "hg_str_tourist", "hg_str_login_long_guest"),
    FB(1, "Facebook", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_FB, "com.ralsatec.global.third.facebook.ThirdFB",
            "hg_sdk_icon_facebook", "hg_sdk_icon_facebook", "hg_str_facebook", "hg_str_login_long_facebook"),
    /**
     * BOTH: counted as a login channel, and payThird can also use it; login and pay share one
     * object per activity.
     */
    GOOGLE(2, "Google", Kind.BOTH, HgSDKConfig.SUPPORT_LOGIN_GOOGLE, "com.ralsatec.global.third.google.ThirdGoogle",
            "hg_sdk_icon_google", "hg_sdk_icon_google_rectangle", "hg_str_google", "hg_str_login_long_google"),
    TWITTER(5, "Twitter", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_TWITTER, "com.ralsatec.global.third.ThirdX",
            "hg_sdk_icon_twitter", "hg_sdk_icon_twitter", "hg_str_twitter", "hg_str_login_long_twitter"),
    /**
     * Flag is always true and there is no class, so only the server switch decides whether it
     * shows. The same holds for ACCOUNT_PSD_LOGIN.
     */
    SUID_PSD_LOGIN(6, "SUID", Kind.LOGIN, true, null,
            "hg_sdk_icon_suid", "hg_sdk_icon_suid", "hg_str_relation_suid_login", "hg_str_login_long_suid"),
    LINE(8, "LINE", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_LINE, "com.ralsatec.global.third.line.ThirdLine",
            "hg_sdk_icon_line", "hg_sdk_icon_line", "hg_str_line", "hg_str_login_long_line"),
    ACCOUNT_PSD_LOGIN(9, "account", Kind.LOGIN, true, null,
            "hg_sdk_icon_account", "hg_sdk_icon_account", "hg_str_account", "hg_str_login_long_account"),
    HMS_LOGIN(10, "HUAWEI", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_HMS, "com.ralsatec.global.third.hms.ThirdHMS",
            "hg_sdk_icon_login_hms", "hg_sdk_icon_login_hms", "hg_str_hms", "hg_str_login_long_hms"),
    /**
     * Shares 11 with HMS pay. create skips pay channels, so 11 resolves to OPPO_LOGIN whatever the
     * order.
     */
    OPPO_LOGIN(11, "OPPO", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_OPPO, "com.ralsatec.global.third.oppo.ThirdOPPO",
            "hg_sdk_icon_login_oppo", "hg_sdk_icon_login_oppo_rectangle", "hg_str_oppo", "hg_str_login_long_oppo"),
    EMAIL_LOGIN(16, "Email", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_EMAIL, null,
            "hg_sdk_icon_email_login", "hg_sdk_icon_email_login", "hg_str_email", "hg_str_login_long_email"),
    /**
     * Web login: the server gives the page address (URLConstants GAMEWITH_LOGIN).
     */
    GAMEWITH(17, "GameWith", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_GAMEWITH, null,
            "hg_sdk_icon_gamewith", "hg_sdk_icon_gamewith", "hg_str_gamewith", "hg_str_login_long_gamewith"),
    PLAY_GAME(18, "Play Games", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_PLAY_GAME, "com.ralsatec.global.third.playgame.ThirdPlayGame",
            "hg_sdk_icon_play_game", "hg_sdk_icon_play_game", "hg_str_play_game", "hg_str_login_long_play_game"),
    VKID(19, "VK ID", Kind.LOGIN, HgSDKConfig.SUPPORT_VK_ID, "com.ralsatec.global.third.vkid.ThirdVKID",
            "hg_sdk_icon_vkid", "hg_sdk_icon_vkid", "hg_str_vkid", "hg_str_login_long_vkid"),
    TIKTOK(20, "TikTok", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_TIKTOK, "com.ralsatec.global.third.tiktok.ThirdTikTok",
            "hg_sdk_icon_tiktok", "hg_sdk_icon_tiktok", "hg_str_tiktok", "hg_str_login_long_tiktok"),
    /**
     * Web login: the server gives the page address (URLConstants DISCORD_LOGIN).
     */
    DISCORD(23, "Discord", Kind.LOGIN, HgSDKConfig.SUPPORT_LOGIN_DISCORD, null,
            "hg_sdk_icon_discord", "hg_sdk_icon_discord", "hg_str_discord", "hg_str_login_long_discord"),

    // Pay-only channels; valueInt is the server payId (see PayType). They have no login labels.
    HMS(11, "HMS Pay", Kind.PAY, HgSDKConfig.SUPPORT_PAY_HMS, "com.ralsatec.global.third.hms.ThirdHMS",
            "hg_sdk_icon_pay_hms", "hg_sdk_icon_pay_hms", null, null),
    VIVO(12, "VIVO Pay", Kind.PAY, HgSDKConfig.SUPPORT_PAY_VIVO, "com.ralsatec.global.third.vivo.ThirdVivo",
            "hg_sdk_icon_pay_vivo", "hg_sdk_icon_pay_vivo", null, null),
    ONE_STORE(13, "OneStore Pay", Kind.PAY, HgSDKConfig.SUPPORT_PAY_ONE_STORE, "com.ralsatec.global.third.onestore.ThirdOneStore",
            "hg_sdk_icon_pay_onestore", "hg_sdk_icon_pay_onestore", null, null),
    OPPO(14, "OPPO Pay", Kind.PAY, HgSDKConfig.SUPPORT_PAY_OPPO, "com.ralsatec.global.third.oppo.ThirdOPPO",
            "hg_sdk_icon_pay_oppo", "hg_sdk_icon_pay_oppo", null, null),
    BAZAAR(15, "Cafe Bazaar", Kind.PAY, HgSDKConfig.SUPPORT_BAZAAR_PAY, "com.ralsatec.global.third.bazaar.ThirdBazaar",
            "hg_sdk_icon_pay_bazaar", "hg_sdk_icon_pay_bazaar", null, null),
    MTS_PAY(33, "MTS PAY", Kind.PAY, HgSDKConfig.SUPPORT_MTS_PAY, "com.ralsatec.global.third.mts.ThirdMts",
            "hg_sdk_icon_pay_mts", "hg_sdk_icon_pay_mts", null, null),
    TAPTAP_PAY(34, "TAPTAP PAY", Kind.PAY, HgSDKConfig.SUPPORT_TAPTAP_PAY, "com.ralsatec.global.third.taptap.ThirdTapTap",
            "hg_sdk_icon_pay_taptap", "hg_sdk_icon_pay_taptap", null, null),
    RUSTORE_PAY(35, "rustore", Kind.PAY, HgSDKConfig.SUPPORT_RUSTORE_PAY, "com.ralsatec.global.third.rustore.ThirdRuStore",
            "hg_sdk_icon_pay_rustore", "hg_sdk_icon_pay_rustore", null, null),
    /**
     * Samsung and Aptoide have no own icon and use the generic "more" icon.
     */
    SAMSUNG_PAY(36, "SAMSUNG PAY", Kind.PAY, HgSDKConfig.SUPPORT_SAMSUNG_PAY, "com.ralsatec.global.third.samsung.ThirdSamsung",
            "hg_sdk_icon_pay_more", "hg_sdk_icon_pay_more", null, null),
    APTOIDE_PAY(38, "APTOIDE PAY", Kind.PAY, HgSDKConfig.SUPPORT_APTOIDE_PAY, "com.ralsatec.global.third.aptoide.ThirdAptoide",
            "hg_sdk_icon_pay_more", "hg_sdk_icon_pay_more", null, null);

    /**
     * BOTH counts as a login channel in isLoginChannel.
     */
    enum Kind {LOGIN, PAY, BOTH}

    /**
     * Order of the buttons on a login page.
     */
    private static final ThirdChannel[] LOGIN_ORDER = {GOOGLE, PLAY_GAME, FB, TWITTER, LINE, VKID, TIKTOK, DISCORD,
            HMS_LOGIN, OPPO_LOGIN, GAMEWITH, EMAIL_LOGIN, SUID_PSD_LOGIN, ACCOUNT_PSD_LOGIN, TOURIST};

    /**
     * Order of the rows on a bind page (the same as AlreadyRelatedDialog's list).
     */
    private static final ThirdChannel[] BIND_ORDER = {EMAIL_LOGIN, GOOGLE, PLAY_GAME, VKID, FB, TWITTER,
            SUID_PSD_LOGIN, LINE, HMS_LOGIN, OPPO_LOGIN, GAMEWITH};

    /**
     * Not unique across the enum (11 appears twice), so do not build a map keyed by it without
     * also keying on kind.
     */
    private final int valueInt;
    private final String tag;
    private final Kind kind;
    /**
     * Build-time HgSDKConfig switch. False hides the channel even when its class is present.
     */
    private final boolean supportFlag;
    /**
     * Null for channels ThirdController handles itself. Otherwise the name is loaded by
     * reflection, so renaming or moving the class silently disables the channel.
     */
    private final String thirdClassName;
    private final String drawableIdName;
    private final String rectangleDrawableIdName;
    private final String loginName;
    private final String longLoginName;

    ThirdChannel(int valueInt, String tag, Kind kind, boolean supportFlag, String thirdClassName,
                 String drawableIdName, String rectangleDrawableIdName, String loginName, String longLoginName) {
        this.valueInt = valueInt;
        this.tag = tag;
        this.kind = kind;
        this.supportFlag = supportFlag;
        this.thirdClassName = thirdClassName;
        this.drawableIdName = drawableIdName;
        this.rectangleDrawableIdName = rectangleDrawableIdName;
        this.loginName = loginName;
        this.longLoginName = longLoginName;
    }

    public int getValueInt() {
        return valueInt;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Drawable name of the channel icon, e.g. "hg_sdk_icon_google".
     */
    public String getDrawableIdName() {
        return drawableIdName;
    }

    /**
     * Drawable name for the wide login button; the plain icon when R has no rectangle variant.
     */
    public String getRectangleDrawableIdName() {
        return rectangleDrawableIdName;
    }

    /**
     * String name of the short label, e.g. "hg_str_google"; null for pay-only channels.
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * String name of the login button label, e.g. "hg_str_login_long_google"; null for pay-only
     * channels.
     */
    public String getLongLoginName() {
        return longLoginName;
    }

    /**
     * True for LOGIN and BOTH.
     */
    public boolean isLoginChannel() {
        return kind != Kind.PAY;
    }

    /**
     * Class that carries out the channel (a BaseThird), or null for the channels ThirdController
     * handles itself (tourist, own accounts, email and the web logins).
     */
    String getThirdClassName() {
        return thirdClassName;
    }

    /**
     * Compiled in (HgSDKConfig switch) and, for plug-in channels, the plug-in class is present.
     */
    public boolean isSupport() {
        if (!supportFlag) {
            return false;
        }
        // A channel with a class name tries Class.forName on every call, so isSupport can be slow
        // on its first call for a channel.
        return thirdClassName == null || ThirdController.getThirdClass(this) != null;
    }

    /**
     * Login channel of a userType, or null when the value is not a login channel.
     */
    public static ThirdChannel create(int valueInt) {
        // values() returns a new array per call. An unknown or pay-only value gives null.
        for (ThirdChannel channel : values()) {
            if (channel.isLoginChannel() && channel.valueInt == valueInt) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Same as create; the context is kept for the callers' signature.
     */
    public static ThirdChannel findLoginPlat(Context context, int valueInt) {
        return create(valueInt);
    }

    /**
     * Tag of the login channel of a userType for analytics; "" when unknown.
     */
    public static String getLoginType(int valueInt) {
        // Example: 2 gives "Google", 11 gives "OPPO", 33 (MTS pay only) gives "".
        ThirdChannel channel = create(valueInt);
        return channel == null ? "" : channel.getTag();
    }

    /**
     * Login channels the server switches turn on and this build supports, in page order.
     */
    public static List<ThirdChannel> availableLoginPlat(Context context) {
        List<ThirdChannel> list = new ArrayList<>();
        for (ThirdChannel channel : LOGIN_ORDER) {
            // The server switch is tested first, so && skips the class loading in isSupport for
            // hidden channels.
            if (isShowLogin(context, channel) && channel.isSupport()) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * Channels a bind page offers: server switch on and supported.
     */
    public static List<ThirdChannel> availableBindPlat(Context context) {
        List<ThirdChannel> list = new ArrayList<>();
        for (ThirdChannel channel : BIND_ORDER) {
            // Channels missing from BIND_ORDER (tourist, account, TikTok, Discord) are never
            // offered for binding.
            if (isShowLogin(context, channel) && channel.isSupport()) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * Server switch (init reply, see InitManager) for a login channel.
     */
    private static boolean isShowLogin(Context context, ThirdChannel channel) {
        Global global = Global.getInstance();
        // Pay-only channels fall to default and are never shown.
        switch (channel) {
            // A null context skips the stored hide flag, so the button then shows whenever
            // isShowQk is on.
            case TOURIST:
                // Hidden for good (CommonUtils.setHideTourist) unless the game forces the button.
                return global.isShowQk() && (global.isShowTouristButton() || context == null
                        || ConfigUtil.readConfigFromSharedPreferences(context, CommonUtils.KEY_HIDE_TOURIST, 0) != 1);
            case FB:
                return global.isShowFb();
            case GOOGLE:
                return global.isShowGp();
            case TWITTER:
                return global.isShowTwitter();
            case SUID_PSD_LOGIN:
                return global.isShowUname();
            case LINE:
                return global.isShowLine();
            case ACCOUNT_PSD_LOGIN:
                return global.isShowAccount();
            case HMS_LOGIN:
                return global.isShowHmsLogin();
            case OPPO_LOGIN:
                return global.isShowOPPOLogin();
            case EMAIL_LOGIN:
                return global.isShowEmailLogin();
            case GAMEWITH:
                return global.isShowGameWith();
            case PLAY_GAME:
                return global.isShowPlayGame();
            case VKID:
                return global.isShowVKID();
            case TIKTOK:
                return global.isShowTikTok();
            case DISCORD:
                return global.isShowDiscord();
            default:
                return false;
        }
    }
}
