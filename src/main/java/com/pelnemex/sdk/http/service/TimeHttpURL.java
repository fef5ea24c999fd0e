/*
 * Holds the server hosts and endpoint paths that every request builder joins into a URL. The five
 * URL fields are mutable statics. initTimeHttpURL points them at the development or release hosts,
 * and setServer overrides all of them with a single base address. Because builders read these
 * fields whenever they compute a path, requests built after either call see the new hosts. An
 * override stored by setServer is re-applied on every later initTimeHttpURL call, so it survives a
 * mode switch. Endpoint paths are relative and carry no leading slash, so they rely on the base
 * URL ending in "/".
 */
package com.pelnemex.sdk.http.service;

public class TimeHttpURL {
    public final static String API_DEV_HOST = "https://dev.sdk.example:8356/";
    public final static String API_DEV_HOST_UP = "https://cdn.sdk.example:443/";
    public final static String API_DEV_HOST_H5 = "http://203.0.113.10:8022/";

    public final static String API_RELEASE_HOST = "https://api.sdk.example:35876/";
    public final static String API_RELEASE_HOST_UP = "https://cdn.sdk.example:443/";
    public final static String API_RELEASE_HOST_H5 = "https://api.sdk.example:33629";

    public final static String API_DEV_HOST_TRACK = "http://203.0.113.20:8296/";
    public final static String API_RELEASE_HOST_TRACK = "https://api.sdk.example:32777/";

    /**
     * These defaults apply until initTimeHttpURL runs: the development hosts, except BASE_URL_UP,
     * which already points at the CDN host.
     */
    public static String CRREDIT_URL = API_DEV_HOST;
    public static String BASE_URL = CRREDIT_URL;
    public static String TRACK_URL = API_DEV_HOST_TRACK;
    public static String BASE_URL_UP = API_RELEASE_HOST_UP;
    public static String H5_URL = API_DEV_HOST_H5;

    /**
     * 初始化接口
     */
    public static void initTimeHttpURL(boolean isDebugMode) {
        // BASE_URL always mirrors CRREDIT_URL, while BASE_URL_UP is the CDN host in both modes.
        CRREDIT_URL = isDebugMode ? API_DEV_HOST : API_RELEASE_HOST;
        BASE_URL = CRREDIT_URL;
        TRACK_URL = isDebugMode ? API_DEV_HOST_TRACK : API_RELEASE_HOST_TRACK;
        BASE_URL_UP = API_RELEASE_HOST_UP;
        H5_URL = isDebugMode ? API_DEV_HOST_H5 : API_RELEASE_HOST_H5;
        // The mode hosts are assigned first and then overwritten, so an override set earlier takes
        // precedence over the mode.
        if (server != null) {
            setServer(server);
        }
    }

    /**
     * Server address set by the start (or a test), e.g. "http://127.0.0.1:8080/"; once set it replaces
     * every host above, also across later initTimeHttpURL calls. Null goes back to the build-mode hosts.
     */
    private static String server;

    /**
     * Points every URL field at one base address.
     */
    public static void setServer(String baseUrl) {
        // Passing null only clears the stored override; the URL fields keep the old override until
        // initTimeHttpURL is called again.
        if (baseUrl == null) {
            server = null;
            return;
        }
        server = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        CRREDIT_URL = server;
        BASE_URL = server;
        TRACK_URL = server;
        BASE_URL_UP = server;
        H5_URL = server;
    }


    /**
     * 用户登录
     */
    public static final String USER_LOGIN = "user/login";

    /**
     * 设置密码
     */
    public static final String SET_USER_PASSWORD = "user/setUserPassword";

    /**
     * 快速登录
     */
    public static final String QUICK_USER_LOGIN ="user/quickLogin";

    //退出登录
    public static final String LOGOUT = "user/logout";

    //更改邮箱
    public static final String UpdateEmail ="user/updateUserEmail";


    /**
     * 获取后台支付信息
     */
    public static final String GET_PAY_INFO = "pay/getMyCardPayInfo";

    /**
     * Like the other paths here, this is appended directly to a base URL ending in "/", for
     * example BASE_URL_UP + GET_CHANNEL_CONFIG.
     */
    public static final String GET_PAY_TYPE = "pay/getPayTypeByGameIdAndProjectId";

    public static final String GOOGLE_CREATE_PAY_ORDER = "pay/createPayOrder";

    public static final String GOOGLE_PAY_ORDER_CONFIRM= "pay/savePayResult";

    /**
     * 获取渠道配置信息
     */
    public static final String GET_CHANNEL_CONFIG="config/getGameChannel";

    /**
     * 获取游戏配置信息
     */
    public static final String GET_GAME_CONFIG="config/getGameConfig";

    /**
     * 数据上报
     */
    public static final String PUSH_DATA = "strategy/pushData";

    /**
     * tracking上报
     */
    public static final String PUSHTRACKING="pushTracking";

    /**
     * 获取支付后台支付商品
     */
    public static final String OBTAINPAYPRRODUCT="pay/getPayProduct";

    /**
     * 活动跳转
     */
    public static final String ACTIVITY_URL="game/activity/credit/getIconActivityUrl";
}
