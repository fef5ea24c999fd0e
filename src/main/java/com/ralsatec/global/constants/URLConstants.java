/*
 * Keeps the SDK's server addresses in static state and builds request URLs from it. Configuration
 * comes in through the setUrlServer overloads, which also store the direct IP list and the CDN
 * address; the first server in the list becomes the current base. getCurrentRequestUrl resolves
 * the base with fallbacks. Every URL enum value appends its path to that base through
 * URL_PREFIX.SERVER, which is read again on each url() call, so a setter changes the base for
 * every caller at once.
 */
package com.ralsatec.global.constants;

import android.text.TextUtils;

import com.ralsatec.global.Config;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.serverselect.ServerAddr;
import com.ralsatec.global.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class URLConstants {

    /**
     * Fallback bases used by getCurrentRequestUrl when neither the current URL nor the first
     * configured server passes checkUrl; the business flag picks which one.
     */
    public static String ULTRA_STR_URL = "https://api-primary.example/hgsdk/";
    public static String HERO_STR_URL = "https://cdn-primary.example/hgsrv/";

    /**
     * Default used by setUrlServer(Config) when the config lists no servers; if it fails checkUrl,
     * requests fall through to the fallback bases above.
     */
    public static String STR_URL = "";
    /**
     * Copied into a new ArrayList so the list can be changed later; it starts with one CDN config
     * URL.
     */
    public static List<String> mOriginCdnUrls = new ArrayList<>(ListUtils.toList("https://static-config.example/online-server.txt"));

    public static boolean isIpConnectEnable = true;

    public static String HERO_IP_DIRECT = "203.0.113.10";

    private static List<ServerAddr> directAddress = new ArrayList<>();

    /**
     * setUrlServer may store a value here that fails checkUrl, which is why getCurrentRequestUrl
     * checks it again before use.
     */
    private static String currentRequestUrl; //当前请求的基础url
    private static String cdnAddress; //备用地址服务url

    private static String[] URL_SERVER = null;

    public static String[] getUrlServer() {
        return URL_SERVER;
    }

    public static List<ServerAddr> getDirectAddress() {
        return directAddress;
    }

    public static void setDirectAddress(String directAddress) {
        Set<ServerAddr> serverAddrSet = new HashSet<>();
        List<ServerAddr> list = new ArrayList<>();
        if (!TextUtils.isEmpty(directAddress) && directAddress.length() > 0) {
            String[] address = directAddress.split("\n");
            for (String s : address) {
                String temp = s.trim();
                if (temp.length() == 0) {
                    continue;
                }
                String[] hosts = temp.split(";");
                ServerAddr serverAddr = new ServerAddr();
                if (hosts.length == 1) {
                    serverAddr.setIp(hosts[0]);
                } else if (hosts.length == 2) {
                    serverAddr.setUrl(hosts[0]);
                    serverAddr.setIp(hosts[1]);
                }

                if (StringUtils.isEmpty(serverAddr.getIp())) {
                    //ip为空直接抛掉
                } else if (serverAddrSet.contains(serverAddr)) {
                    //排除重复
                } else {
                    list.add(serverAddr);
                    serverAddrSet.add(serverAddr);
                }
            }
        }
        // 赋值
        URLConstants.directAddress = list;
    }

    public static String getCdnAddress() {
        return cdnAddress;
    }

    public static void setCdnAddress(String cdnAddress) {
        URLConstants.cdnAddress = cdnAddress;
    }

    /**
     * Accepts any non-empty string that starts with http, which covers https too; nothing else
     * about the URL is checked.
     */
    private static boolean checkUrl(String url) {
        // 校验基地址
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Null or empty clears both the list and the current base, so getCurrentRequestUrl falls back
     * to the constants. Otherwise the array is kept by reference and its first entry becomes
     * current, unchecked.
     */
    public static void setUrlServer(String[] urlServer) {
        if (urlServer == null || urlServer.length == 0) {
            URL_SERVER = null;
            currentRequestUrl = null;
            return;
        }
        URL_SERVER = urlServer;
        currentRequestUrl = urlServer[0];
    }

    /**
     * Resolves the base in order: current URL, then first configured server, then the business or
     * default constant, each candidate having to pass checkUrl. Example: after setUrlServer(new
     * String[]{"x"}), both "x" checks fail, so a non-business build gets HERO_STR_URL.
     */
    public static String getCurrentRequestUrl() {
        if (checkUrl(currentRequestUrl)) {
            return currentRequestUrl;
        }
        if (URL_SERVER != null && URL_SERVER.length != 0) {
            String url = URL_SERVER[0];
            if (checkUrl(url)) {
                return url;
            }
        }
        if (BusinessUtils.getInstance().isBusiness()) {
            return ULTRA_STR_URL;
        } else {
            return HERO_STR_URL;
        }
    }

    /**
     * Invalid values are ignored and the previous base stays. URL_SERVER is left alone, so this
     * switches the base without changing the configured list.
     */
    public static void setCurrentRequestUrl(String currentRequestUrl) {
        // 校验基地址
        if (checkUrl(currentRequestUrl)) {
            URLConstants.currentRequestUrl = currentRequestUrl;
        }
    }

    /**
     * Direct and CDN addresses are replaced from the config on every call; a null direct string
     * gives an empty list. A config without servers gets STR_URL as a one-entry list.
     */
    public static void setUrlServer(Config config) {
        setDirectAddress(config.getDirectAddress());
        setCdnAddress(config.getCdnAddress());
        if (config.getUrlServer() == null || config.getUrlServer().length == 0) {
            setUrlServer(new String[]{STR_URL});
        } else {
            setUrlServer(config.getUrlServer());
        }
    }

    public static void setUrlServer(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String urlServer[] = new String[url.split(",").length];
            for (int i = 0; i < url.split(",").length; i++) {
                urlServer[i] = url.split(",")[i];
            }
            setUrlServer(urlServer);
        } catch (Exception e) {
        }
    }

    public enum URL {

        INIT(URL_PREFIX.SERVER, "v1/sys/init.lg"),
        TOURIST_LOGIN(URL_PREFIX.SERVER, "v1/login/qklgn.lg"),
        GAMEWITH_LOGIN(URL_PREFIX.SERVER, "v1/login/gamewithLoginUrl"),
        DISCORD_LOGIN(URL_PREFIX.SERVER, "v1/login/ddLoginUrl.lg"),
        THIRD_LOGIN(URL_PREFIX.SERVER, "v1/login/lgn.lg"),
        UN_NAME_LOGIN(URL_PREFIX.SERVER, "v1/login/unameLgn.lg"),//        账号登陆
        ACCOUNT_PSD_LOGIN(URL_PREFIX.SERVER, "v1/login/extLgn.lg"),
        TOURIST_RESET(URL_PREFIX.SERVER, "v1/user/invalidGuest"),
        TOURIST_BIND(URL_PREFIX.SERVER, "v1/user/bindGuest.lg"),//        游客绑定
        THIRD_BIND(URL_PREFIX.SERVER, "v1/user/bind.lg"),//        第三方绑定
        THIRD_UNBIND(URL_PREFIX.SERVER, "v1/user/unbind.lg"),//        第三方解绑
        QUERY_BIND(URL_PREFIX.SERVER, "v1/user/bindstatus.lg"),//        查询绑定
        SET_PWD(URL_PREFIX.SERVER, "v1/user/setPwd.lg"),
        DEVICE_REGISTER(URL_PREFIX.SERVER, "v1/sys/device.lg"),
        PAY_ORDER(URL_PREFIX.SERVER, "v1/pay/gp/placeOrder.lg"),//        订单请求
        NOTIFY_ORDER(URL_PREFIX.SERVER, "v1/pay/gp/notifyOrder.lg"),//        IAP数据通知服务器
        NOTIFY_POINTS_ORDER(URL_PREFIX.SERVER, "v1/pay/gp/integralPlaceOrder.lg"), //积分商城接口
        USER_INFO(URL_PREFIX.SERVER, "v1/pay/gp/userInfo.lg"),
        CHECK_REG(URL_PREFIX.SERVER, "v1/login/checkreg.lg"),
        UPDATE_AGREEMENT(URL_PREFIX.SERVER, "v1/sys/confirmAgreement.lg"),
        CONFIRM_AGREEMENT(URL_PREFIX.SERVER, "v1/user/agr.lg"),
        UPLOAD_ROLE_INFO(URL_PREFIX.SERVER, "v1/login/roleReport.lg"),//        创建角色上报
        FIND_ACCOUNT_LIST(URL_PREFIX.SERVER, "v1/login/retrieveAccount.lg"),
        PAY_TYPE_LIST(URL_PREFIX.SERVER, "v1/paytype/payTypeList.lg"),
        PAY_TYPE_LIST_NEW(URL_PREFIX.SERVER, "v1/paytype/payTypeListNew.lg"),
        PAY_AGE_REAL_NAME(URL_PREFIX.SERVER, "v1/jp/real-name"),
        PAY_ORDER_MYCARD(URL_PREFIX.SERVER, "v1/pay/mycard/placeOrder.lg"),
        PAY_ORDER_HMS(URL_PREFIX.SERVER, "v1/pay/hw/placeOrder.lg"),
        NOTIFY_HMS_ORDER(URL_PREFIX.SERVER, "v1/pay/hw/notifyOrder.lg"),
        PAY_ORDER_VIVO(URL_PREFIX.SERVER, "v1/pay/vivo/placeOrder.lg"),
        PAY_ORDER_OPPO(URL_PREFIX.SERVER, "v1/pay/oppo/placeOrder.lg"),
        PAY_ORDER_ONE_STORE(URL_PREFIX.SERVER, "v1/pay/onestore/placeOrder.lg"),
        NOTIFY_ONE_STORE_ORDER(URL_PREFIX.SERVER, "v1/pay/onestore/notifyOrder.lg"),
        PAY_ORDER_BAZAAR(URL_PREFIX.SERVER, "v1/pay/cafebazaar/placeOrder.lg"),
        NOTIFY_BAZAAR_ORDER(URL_PREFIX.SERVER, "v1/pay/cafebazaar/notifyOrder.lg"),
        PAY_ORDER_MTS(URL_PREFIX.SERVER, "v1/pay/mts/placeOrder.lg"),
        PAY_ORDER_TAPTAP(URL_PREFIX.SERVER, "v1/pay/taptap/placeOrder.lg"),
        PAY_ORDER_RUSTORE(URL_PREFIX.SERVER, "v1/pay/rustore/placeOrder.lg"),
        PAY_ORDER_SAMSUNG(URL_PREFIX.SERVER, "v1/pay/samsung/placeOrder.lg"),
        PAY_ORDER_APTOIDE(URL_PREFIX.SERVER, "v1/pay/catappultapp/placeOrder.lg"),
        NOTIFY_MTS_ORDER(URL_PREFIX.SERVER, "v1/pay/mts/notifyOrder.lg"),
        NOTIFY_TAPTAP_ORDER(URL_PREFIX.SERVER, "v1/pay/taptap/notifyOrder.lg"),
        NOTIFY_RUSTORE_ORDER(URL_PREFIX.SERVER, "v1/pay/rustore/notifyOrder.lg"),
        NOTIFY_SAMSUNG_ORDER(URL_PREFIX.SERVER, "v1/pay/samsung/notifyOrder.lg"),
        NOTIFY_APTOIDE_ORDER(URL_PREFIX.SERVER, "v1/pay/catappultapp/notifyOrder.lg"),
        PAY_GP_LIST(URL_PREFIX.SERVER, "v1/paytype/gpGoodsIds.lg"),
        ACTION_LOGOUT(URL_PREFIX.SERVER, "v1/user/actionLogout.lg"),
        PAY_XSOLLA(URL_PREFIX.SERVER, "v1/xsolla/user/getStoreUrl"),
        PAY_MORE_ORDER(URL_PREFIX.SERVER, "v1/pay/more/orderStatusCheck"),
        PAY_FIX_ORDER(URL_PREFIX.SERVER, "v1/refund/fix/getFixOrderList"),
        EMAIL_SEND_IMAGE_VERIFY_CODE(URL_PREFIX.SERVER, "v1/email/sendImageVerifyCode"),
        EMAIL_REGISTER_AGREEMENT(URL_PREFIX.SERVER, "v1/sys/agr.lg"),
        EMAIL_SEND_VERIFY_CODE(URL_PREFIX.SERVER, "v1/email/sendVerifyCode"),
        EMAIL_CHANGE_BIND_VERIFY_CODE(URL_PREFIX.SERVER, "v1/user/getBindNewEmailCode.lg"),
        EMAIL_VERIFY_CODE(URL_PREFIX.SERVER, "v1/email/verifyCode"),
        EMAIL_NEW_VERIFY_CODE(URL_PREFIX.SERVER, "v1/user/bindNewEmail.lg"),
        EMAIL_REGISTER(URL_PREFIX.SERVER, "v1/email/register"),
        EMAIL_RESET_PWD(URL_PREFIX.SERVER, "v1/email/updatePwd"),
        EMAIL_LOGIN(URL_PREFIX.SERVER, "v1/email/login"),
        EMAIL_IS_REGISTER(URL_PREFIX.SERVER, "v2/email/check/exist"),
        EMAIL_REGISTER_LOGIN(URL_PREFIX.SERVER, "v2/email/register-login"),
        EMAIL_NEW_LOGIN(URL_PREFIX.SERVER, "v2/email/login"),
        EMAIL_VERIFY(URL_PREFIX.SERVER, "v1/mail/verifyCode"),
        EMAIL_UNBIND(URL_PREFIX.SERVER, "v1/mail/unBind"),
        EMAIL_BIND(URL_PREFIX.SERVER, "v1/mail/bind"),
        PAY_MORE(URL_PREFIX.SERVER, "v1/pay/more/placeOrder"),
        DEVICE_LOGIN_LIST(URL_PREFIX.SERVER, "/v1/user/listDevices"),
        DEL_DEVICE_ITEMS(URL_PREFIX.SERVER, "/v1/user/deleteDevices"),
        USA_AGE_VERIFY(URL_PREFIX.SERVER, "/v1/sys/passInit"),
        PAY_PRE_LOGIC(URL_PREFIX.SERVER, "/v2/paytype/pre"),

        /**
         * Has no prefix and no path, so url() and getAction() both return null.
         */
        __NULL(null, null),;

        private URL_PREFIX prefix;
        private String action;

        URL(URL_PREFIX prefix, String action) {
            this.prefix = prefix;
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        /**
         * Plain concatenation: base and action are joined as they are, with no slash added or
         * removed.
         */
        public String url() {
            return null != prefix ? prefix.url() + action : action;
        }
    }

    /**
     * SERVER wraps an anonymous object whose toString reads getCurrentRequestUrl, because enum
     * constants are built once and a stored string would fix the base at class load.
     */
    private enum URL_PREFIX {
        SERVER(new Object() {
            @Override
            public String toString() {
                return URLConstants.getCurrentRequestUrl();
            }
        });
        private Object object;

        URL_PREFIX(Object object) {
            this.object = object;
        }

        /**
         * Calls toString each time, so the result follows the live base.
         */
        public String url() {
            return object.toString();
        }
    }

}
