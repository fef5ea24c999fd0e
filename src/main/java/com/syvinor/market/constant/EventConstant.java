package com.syvinor.market.constant;

/**
 * 事件常量类
 */
public class EventConstant {

    // ================================
    // 事件状态码常量
    // ================================
    
    /** 事件状态码常量类 */
    public static final class StateCode {
        /** 开始状态 */
        public static final String START = "0";
        /** 成功状态 */
        public static final String SUCCESS = "1";
        /** 失败状态 */
        public static final String FAIL = "2";
        /** 取消状态 */
        public static final String CANCEL = "3";
        /** 结束状态 */
        public static final String END = "4";
    }

    // ================================
    // 登录状态常量
    // ================================
    /** 等待状态 */
    public static final String WAIT_STATUS = "wait_status";

    /** 登录状态-通用 */
    public static final String LOGIN_STATUS = "login_status";

    /** 登录类型 */
    public static final String LOGIN_TYPE = "login_type";

    /** 注册类型 */
    public static final String REGISTER_TYPE = "register_type";

    /** 第三方账号绑定类型 */
    public static final String BIND_SOCIAL_ACCOUNT_TYPE = "bind_social_account_type";

    // ================================
    // 角色登录状态常量
    // ================================
    /** 创建角色状态 */
    public static final String CREATE_NEW_ROLE_STATUS = "create_new_role_status";

    /** 角色登录状态 */
    public static final String ROLE_LOGIN_STATUS = "role_login_status";

    // ================================
    // 其他常量
    // ================================
    /** 失败原因*/
    public static final String FAIL_REASON = "fail_reason";

    /** 耗时*/
    public static final String DURATION_TIME = "duration_time";

    /** GAID 广告标识符 */
    public static final String GAID = "gaid";

    /** OAID 开放广告标识符 */
    public static final String OAID = "oaid";

    /** 广告json字符串 */
    public static final String AD_JSON = "ad_json";

    // ================================
    // 基础常量
    // ================================
    
    /** Market统计类型 - 全部统计 */
    public static final String MARKET_ALL = "market_all";

    // ================================
    // 业务事件名称常量
    // ================================
    
    /** Market支付前统计事件 */
    public static final String MARKET_BEFORE_PAY = "market_before_pay";
    
    /** Market注册成功统计事件 */
    public static final String MARKET_REGISTER_SUCCESS = "market_register_success";
    
    /** Market登录成功统计事件 */
    public static final String MARKET_LOGIN_SUCCESS = "market_login_success";
    
    /** Market登录失败统计事件 */
    public static final String MARKET_LOGIN_FAILED = "market_login_failed";

    /** Market登录取消统计事件 */
    public static final String MARKET_LOGIN_CANCEL = "market_login_cancel";
    
    /** Market支付成功统计事件 */
    public static final String MARKET_PAY_SUCCESS = "market_pay_success";
    
    /** Market支付失败统计事件 */
    public static final String MARKET_PAY_FAILED = "market_pay_failed";

    /** Market支付失败统计-错误信息 */
    public static final String MARKET_PAY_FAILED_MSG = "pay_failed_msg";

    /** Market支付取消统计事件 */
    public static final String MARKET_PAY_CANCEL = "market_pay_cancel";

    /** Market登出成功统计事件 */
    public static final String MARKET_LOGOUT_SUCCESS = "market_logout_success";

    // ================================
    // 用户信息常量
    // ================================
    
    /** 用户信息常量类 */
    public static final class UserInfo {
        /** 用户id */
        public static final String USER_ID = "user_id";
        /** 用户名 */
        public static final String USER_NAME = "user_name";
    }

    // ================================
    // 第三方登录类型常量
    // ================================
    
    /** 第三方登录类型常量类 */
    public static final class ThirdType {
        /** 微信 */
        public static final String WECHAT = "wechat";
        /** QQ */
        public static final String QQ = "qq";
        /** 支付宝 */
        public static final String ALIPAY = "alipay";
        /** 手机号 */
        public static final String MOBILE = "mobile";
        /** 其他方式 */
        public static final String OTHER = "other";
        /** Taptap */
        public static final String TAPTAP = "taptap";
        /** 账号 */
        public static final String ACCOUNT = "account";
    }

    // ================================
    // 商品信息常量
    // ================================
    
    /** 商品信息常量类 */
    public static final class GoodsInfo {
        /** 商品信息-商品id-用于标识商品id */
        public static final String GOODS_ID = "goods_id";
        /** 商品信息-商品名称 */
        public static final String GOODS_NAME = "goods_name";
        /** 商品信息-商品类型 */
        public static final String GOODS_TYPE = "goods_type";
        /** 商品信息-商品数量 */
        public static final String GOODS_COUNT = "goods_count";
        /** 商品信息-商品金额 */
        public static final String GOODS_AMOUNT = "goods_amount";
        /** 商品信息-商品币种-单位 */
        public static final String GOODS_CURRENCY = "goods_currency";
        /** 商品信息-游戏订单id */
        public static final String GAME_ORDER_ID = "game_order_id";
        /** 商品信息-usdk订单id */
        public static final String USDK_ORDER_ID = "usdk_order_id";
        /** 商品信息-订单创建时间 */
        public static final String ORDER_CREATE_TIME = "order_create_time";
        /** 商品信息-订单创建是否成功 */
        public static final String IS_CREATE_ORDER_SUCCESS = "is_create_order_success";

        /** 商品信息-是否使用虚拟币 */
        public static final String IS_USE_VIRTUAL_CURRENCY = "is_use_virtual_currency";

        /** 商品信息-虚拟币名称 */
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        /** 商品信息-调起支付开始时间 */
        public static final String ORDER_PAY_START_TIME = "order_pay_start_time";
        /** 商品信息-调起支付结束时间 */
        public static final String ORDER_PAY_END_TIME = "order_pay_end_time";
        /** 商品支付-付款方式 */
        public static final String GOODS_PAY_TYPE = "goods_pay_type";
    }

    // ================================
    // 设备信息常量
    // ================================
    
    /** 设备信息常量类 */
    public static final class DeviceInfo {
        /** 设备数据ID */
        public static final String DEVICE_DATA_ID = "n_device_id";
        /** 自定义 device_id*/
        public static final String DEVICE_ID = "usdk_device_id";
        /** Android ID */
        public static final String DEVICE_ANDROID_ID = "market_android_id";
    }

    // ================================
    // 统计埋点常量
    // ================================
    
    /** Tracker Event 相关常量 */
    public static final class TrackEvent {
        
        /** Market黑名单异常 */
        public static final String MarketBlackListException = "market_blacklist_exception";

        /** 发送事件异常监控 */
        public static final String MarketSendEventException = "market_send_event_exception";

        // 发送事件被禁用
        public static final String MarketSendEventContextDisabled = "market_send_event_context_disabled";
        // 事件在黑名单中被拦截
        public static final String MarketSendEventBlacklistBlocked = "market_send_event_blacklist_blocked";

        /** Facebook发送事件开始 **/
        public static final String MarketFacebookEventStart = "market_facebook_event_start";

        /** Facebook发送事件结束 **/
        public static final String MarketFacebookEventEnd = "market_facebook_event_end";

        /** 发送AppsFlyer事件开始 **/
        public static final String MarketAppsflyerEventStart = "market_appsflyer_event_start";

        /** 发送AppsFlyer事件结束 **/
        public static final String MarketAppsflyerEventEnd = "market_appsflyer_event_end";

        /** 发送AppsFlyer事件成功 **/
        public static final String MarketAppsflyerEventSuccess = "market_appsflyer_event_success";

        /** 发送AppsFlyer事件失败 **/
        public static final String MarketAppsflyerEventFailed = "market_appsflyer_event_failed";

        /** Firebase发送事件开始 **/
        public static final String MarketFirebaseEventStart = "market_firebase_event_start";

        /** Firebase发送事件结束 **/
        public static final String MarketFirebaseEventEnd = "market_firebase_event_end";

        /** AppsFlyer开始 **/
        public static final String MarketAppsflyerStart = "market_appsflyer_start";
    }
}
