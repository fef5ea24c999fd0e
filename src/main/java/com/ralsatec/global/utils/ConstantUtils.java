/*
 * Holds request codes, preference keys and process-wide login state as public static fields that
 * other SDK classes read and assign directly. The mutable fields have no synchronisation or reset
 * logic here, so each holds whatever value was last assigned in the process.
 */
package com.ralsatec.global.utils;

import android.app.Activity;

import com.ralsatec.global.OnResultListener;

public class ConstantUtils {
    public static final int ACCOUNT_CANCELLATION_CODE = 567890;//注销账号
    public static final int HMS_LOGIN_CODE = 87963;//华为HMS登录
    public static final int HMS_PAY_CODE = 87962;//华为HMS支付

    public static final String LOGIN_SWITCH_KEY = "loginSwitchAccount";//是否展示切换账号按钮
    public static final String LOGIN_NEW_DATA_HEADER = "loginNewDataHeader";

    public static boolean hasInvokeSdkLogout;
    public static boolean isAddAccountInSelectPage = false;//在曾经登录过账号列表中底部添加其他账号按钮
    public static boolean sIsAutoLogin;
    public static Activity sLoginContext;   //主进程的非全局的Activity的上下文
    public static OnResultListener sOnLoginListener; //登录的结果的监听的全局的监听
    public static int sClickedLoginType;    //点击登录类型(普通登录，游客登录，谷歌登录等)
    public static boolean sIsAutoAccountDelete;
    public static boolean sdkAutoCallLogin;//sdk内部是否自动执行登录
    public static String AES_ENC_KEY = "YOUR_AES_KEY_16B";  //加解密的AES Key

}
