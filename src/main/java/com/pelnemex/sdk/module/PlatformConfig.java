/*
 * Keeps one process-wide PlatformConfig that holds a mutable LINE login channel id, plus constants
 * for platform login types, share types and request codes.
 */
package com.pelnemex.sdk.module;

public class PlatformConfig {

    /**
     * volatile plus the double null check in loadPlatformConfig lets threads skip locking once the
     * instance exists, while only one instance is ever built.
     */
    private static volatile PlatformConfig platformConfig =null;

    private String lineLoginChannelId = "YOUR_LINE_CHANNEL_ID";

    public static PlatformConfig loadPlatformConfig() {
        if (platformConfig==null) {
            synchronized (PlatformConfig.class) {
                if (platformConfig==null) {
                    platformConfig = new PlatformConfig();
                }
            }
        }
        return platformConfig;
    }

    public String loadLineLoginChannelId() {
        return lineLoginChannelId;
    }

    /**
     * No validation; the new id is seen by every caller sharing the single instance.
     */
    public void insertLineLoginChannelId(String lineLoginChannelId) {
        this.lineLoginChannelId = lineLoginChannelId;
    }

    /** 平台登录类型 */
    public static final int FACEBOOK_LOGIN_TYPE = 1;
    public static final int GOOGLEPLAY_LOGIN_TYPE = 2;
    public static final int VISITOR_LOGIN_TYPE = 3;
    public static final int TWITTER_LOGIN_TYPE = 8;
    public static final int ACCOUNT_LOGIN_TYPE = 11;
    /** LINE 登录类型*/
    public static final int LINE_LOGIN_TYPE = 10;
    /** 分享类型*/
    public static final int FACEBOOK_SHARE_TYPE = 103;
    public static final int LINE_SHARE_TYPE = 102;
    public static final int TWITTER_SHARE_TYPE = 101;

    /**
     * All six request codes have distinct values, and the login type and share type values are
     * distinct too, so each one can be matched on value alone.
     */
    public static final int FACEBOOK_LOGIN_REQUEST_CODE = 64206;

    public static final int GOOGLE_LOGIN_REQUEST_CODE = 0x81;
    public static final int FACEBOOK_SHARE_REQUEST_CODE = 0xfacf;
    public static final int LINE_SHARE_REQUEST_CODE = 0x10;
    public static final int LINE_LOGIN_REQUEST_CODE = 0x80;
    public static final int TWITTER_SHARE_REQUEST_CODE = 0x8c;
}
