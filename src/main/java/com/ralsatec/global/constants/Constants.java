/*
 * Collects shared string keys used to pass values between dialogs, to store login, guest, language
 * and payment state, and to carry Xsolla order fields. Most are plain literals. The stored-account
 * keys are prefixed with Config.TAG so they share one namespace. None of the outer fields is
 * final, so any code can reassign them at runtime.
 */
package com.ralsatec.global.constants;

public class Constants {

    public static String MAIL_ADDRESS = "mail_address";
    public static String EMAIL_VERIFY_CODE = "mail_verify_code";
    public static String EMAIL_AGREE = "is_agree";
    public static String DIALOG_PARAM_NEXT_DIALOG = "global_next_dialogName";
    public static String DIALOG_PARAM_NEXT_NEXT_DIALOG = "global_next_next_dialogName";
    public static String DIALOG_NAME_LOGIN_SUCCESS = "login_success";
    public static String DIALOG_NAME_SAVE_ACCOUNT = "save_account_dialog";
    public static String DIALOG_NAME_BIND_EMAIL = "bind_email_dialog";
    public static String DIALOG_NAME_BIND_EMAIL_INTERFACE = "bind_email_interface";

    //  是否强制绑定
    public static String FORCE_BIND = "force_bind";

    //    游客账号(建议勿手动修改)
    public static String SDK_SUID_LOGIN_SUID = Config.TAG + "SuidUn";
    //    游客登录key(建议勿手动修改)
    public static String SDK_SUID_LOGIN_KEY = Config.TAG + "SuidLk";
    //    游客密码(建议勿手动修改)
    public static String SDK_SUID_LOGIN_PASSWORD = Config.TAG + "SuidPsd";
    //    登录账号(建议勿手动修改)
    public static String SDK_LOGIN_ACCOUNT = Config.TAG + "AccountName";
    //    登录账号密码(建议勿手动修改)
    public static String SDK_LOGIN_ACCOUNT_PASSWORD = Config.TAG + "AccountPsd";
    //    登录邮箱(建议勿手动修改)
    public static String SDK_LOGIN_EMAIL = Config.TAG + "EmailName";
    //    登录邮箱密码(建议勿手动修改)
    public static String SDK_LOGIN_EMAIL_PASSWORD = Config.TAG + "EmailPsd";
    /**
     * Prefixed with TAG like the stored login keys above, so the email token sits beside the
     * stored email name and password.
     */
    public static String SDK_LOGIN_EMAIL_TOKEN = Config.TAG + "EmailToken";

    /** 游客号不再提示（勿手动修改）*/
    public static String SDK_TOURIST_NO_LONGER_NOTICE = Config.TAG + "TouristNoLongerNotice";

    //    当前游戏名
    public static String GAME_NAME = "gameName";
    //  三星支付文件名
    public static String SDK_PAY_SAMSUNG_PAY_STATUS = "sdkSamsungPayStatus";
    //  RU支付文件名
    public static String SDK_PAY_RUSTORE_PAY_STATUS = "sdkRuStorePayStatus";
    public static String INIT_CACHE_MD5 = "init_cache_md5";

    /**
     * 存储SP语言，用于恢复用户本地语言
     */
    public static String SP_LANGUAGE = "hg_sp_language";

    public static final class Config {

        /**
         * As a compile-time constant this literal is inlined into the prefixed keys above, so they
         * read as hgsdk plus their suffix whatever order the classes load in.
         */
        public final static String TAG = "hgsdk";

    }

    public static final class Path {

        /**
         * Reuses the same tag, so the directory name changes together with the key prefix.
         */
        public static String SDK_DIR = Config.TAG;

    }

    /**
     * Keys carrying Xsolla order fields; XSOLLA_GAME_NAME is game_name while GAME_NAME above is
     * gameName, so the two are not interchangeable.
     */
    public static String XSOLLA_URL = "xsollaUrl";
    public static String ACCESS_TOKEN = "accessToken";
    public static String XSOLLA_CP_UID = "cpUid";
    public static String XSOLLA_CP_ORDER = "cpOrder";
    public static String XSOLLA_GOODS_ID = "goodsId";
    public static String XSOLLA_GAME_NAME = "game_name";
    public static String XSOLLA_SERVER_NAME = "serverName";
    public static String XSOLLA_SERVER_ID = "serverId";
    public static String XSOLLA_ROLE_NAME = "roleName";
    public static String XSOLLA_ROLE_ID = "roleId";
    public static String XSOLLA_AREA = "area";
    public static String XSOLLA_ROLE = "role";
    public static String XSOLLA_CUSTOM_MSG = "customMsg";
}
