/*
 * Shares content to the app whose package is KAKAO_PACKAGE, and looks up the optional ThirdKaKao
 * classes by name. share acts only when ThirdKaKaoUtil can be loaded, then sends types 1 and 3 to
 * text sharing and type 2 to image sharing. Each share path checks that the package is installed
 * and that content is present, answering with code -2 on failure. On success it launches
 * SystemShareManager and stores the callback in Global, which delivers the result later.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SystemShareManager;

import java.io.File;

public class KaKaoUtil {
    private final static String TAG = "hgsdk." + KaKaoUtil.class.getSimpleName();
    /**
     * Used by the install check; the share calls repeat this package as a literal, so both must be
     * changed together.
     */
    private final static String KAKAO_PACKAGE = "com.kakao.talk";//包名
    /**
     * 检查应用程序是否安装
     */
    private static boolean checkAppInstalled(Context context, String appPackage){
        if(TextUtils.isEmpty(appPackage)){
            return false;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(appPackage, 0);
            if(pi!=null){
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns the ThirdKaKao class if it is on the classpath, otherwise null; other Throwables are
     * swallowed and also give null.
     */
    public static Class<? extends BaseThird> getThirdKaKao(){
        Class<? extends BaseThird> kakao = null;
        try {
            Logger.d(TAG, "getThirdKaKao");
            kakao = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.kakao.ThirdKaKao");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdKaKao...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return kakao;
    }

    /**
     * By-name lookup of ThirdKaKaoUtil; share uses its presence as the switch for whether sharing
     * is supported.
     */
    public static Class<?> getThirdKaKaoUtil(){
        Class<?> kaKaoUtils = null;
        try {
            Logger.d(TAG, "getThirdKaKaoUtil");
            kaKaoUtils = Class.forName("com.ralsatec.global.third.kakao.ThirdKaKaoUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdKaKaoUtil...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return kaKaoUtils;
    }

    /**
     * The loaded class is only tested for null and is not invoked; sharing itself runs through the
     * local methods below.
     */
    public static void share(Activity activity, ShareInfo shareInfo, OnResultListener callback){
        Class<?> kaKaoUtilClass = getThirdKaKaoUtil();
        if (kaKaoUtilClass == null) {
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "not support!"));
            return;
        }

        switch(shareInfo.getType()){
            case 1:
            case 3:
                shareText(activity, shareInfo, callback);
                break;
            case 2:
                shareImage(activity, shareInfo, callback);
                break;
            // Any type other than 1, 2 or 3 is rejected with code -2 without checking whether the
            // package is installed.
            default:
                callback.onResult(Global.getInstance().buildShareRetParams(-2, "not support share type!"));
                break;
        }
    }

    /**
     * Only emptiness of the image path is checked before the File is handed to SystemShareManager.
     */
    public static void shareImage(Activity activity, final ShareInfo shareInfo, final OnResultListener callback){
        if(!checkAppInstalled(activity,KAKAO_PACKAGE)){
            Logger.d( "ThirdKaKaoUtil kakao app not install");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "kakao app not installed"));
            return;
        }
        if (TextUtils.isEmpty(shareInfo.getImagePath())) {
            Logger.d( "ThirdKaKaoUtil kakao image path is empty");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "image path is empty"));
            return;
        }
        SystemShareManager.localImageShare(activity,
                    new File(shareInfo.getImagePath()),
                    "com.kakao.talk");
        Global.getInstance().setShareCallback(callback);
    }

    /**
     * The string is picked in order: URL, then text, then title. For example, an empty URL and
     * empty text with a title of "Hi" sends "Hi".
     */
    public static void shareText(Activity activity, ShareInfo shareInfo, OnResultListener callback){
        if(!checkAppInstalled(activity,KAKAO_PACKAGE)){
            Logger.d( "ThirdKaKaoUtil KAKAO app not install");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "kakao app not installed"));
            return;
        }
        // If all three are empty, the callback is answered with code -2 and nothing is stored in
        // Global.
        if (TextUtils.isEmpty(shareInfo.getTitle())&&TextUtils.isEmpty(shareInfo.getText())&& TextUtils.isEmpty(shareInfo.getUrl())) {
            Logger.d( "share content :title text  url all empty");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
            return;
        }
        Logger.d("start kakao share ...");
        if(!TextUtils.isEmpty(shareInfo.getUrl())){
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getUrl(),
                    "com.kakao.talk");
        } else if (!TextUtils.isEmpty(shareInfo.getText())) {
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getText(),
                    "com.kakao.talk");
        } else {
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getTitle(),
                    "com.kakao.talk");
        }
        // Stored only after the share was launched, so the callback receives exactly one answer,
        // either here through Global or from an early return.
        Global.getInstance().setShareCallback(callback);
    }
}
