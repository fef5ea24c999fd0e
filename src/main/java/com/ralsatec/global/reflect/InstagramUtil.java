/*
 * Shares content to the app whose package is INSTAGRAM_PACKAGE, and looks up the optional
 * ThirdInstagram classes by name. share picks image or text sharing from the ShareInfo type. Each
 * public share path first checks that the package is installed and that there is content, and on
 * failure answers the callback at once with code -2. Otherwise it hands the content to
 * SystemShareManager and stores the callback in Global via setShareCallback, so the final result
 * is delivered through Global rather than returned here.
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

public class InstagramUtil {
    private final static String TAG = "hgsdk." + InstagramUtil.class.getSimpleName();
    /**
     * Used only for the install check; the share calls below pass the same package as a string
     * literal, so the two values must stay in sync.
     */
    private final static String INSTAGRAM_PACKAGE = "com.instagram.android";//包名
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
     * Looks up ThirdInstagram by name so the app can run when that module is absent; returns null
     * when the class is not on the classpath, and any other Throwable also leaves the result null.
     */
    public static Class<? extends BaseThird> getThirdInstagram(){
        Class<? extends BaseThird> instagram = null;
        try {
            Logger.d(TAG, "getThirdInstagram");
            instagram = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.instagram.ThirdInstagram");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdInstagram...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return instagram;
    }

    /**
     * Same by-name lookup for ThirdInstagramUtil, returning null when it is absent.
     */
    public static Class<?> getThirdInstagramUtil(){
        Class<?> instagramUtils = null;
        try {
            Logger.d(TAG, "getThirdInstagramUtil");
            instagramUtils = Class.forName("com.ralsatec.global.third.instagram.ThirdInstagramUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdInstagramUtil...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return instagramUtils;
    }

    /**
     * Type 2 goes to image sharing; every other value, including unknown ones, goes to text
     * sharing. Both shareInfo and callback are dereferenced without null checks.
     */
    public static void share(Activity activity, ShareInfo shareInfo, OnResultListener callback) {
        if (shareInfo.getType() == 2) {
            shareImage(activity, shareInfo, callback);
        } else {
            shareText(activity, shareInfo, callback);
        }
    }

    /**
     * Calls the static shareImage(Activity, ShareInfo, OnResultListener) declared on the given
     * class through reflection, passing null as the receiver. A missing method, an access failure
     * or an exception thrown inside the target is reported through the callback as code -2.
     */
    private static void shareImage(Activity activity, Class<?> instagramUtilsClass, ShareInfo shareInfo, OnResultListener callback) {
        try {
            java.lang.reflect.Method shareTextMethod = instagramUtilsClass.getDeclaredMethod("shareImage", new Class[]  { Activity.class, ShareInfo.class, OnResultListener.class});
            shareTextMethod.invoke(null, activity,shareInfo,callback);
        } catch (Exception e){
            Logger.d("InstagramUtil shareImage invoke exception:"+e.getMessage());
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "open instagram error"));
        }
    }

    /**
     * Sends a single plain-text string, chosen in order: URL, then text, then title. For example,
     * with a title and text set and the URL empty, only the text is sent.
     */
    public static void shareText(Activity activity, ShareInfo shareInfo, OnResultListener callback){
        if(!checkAppInstalled(activity,INSTAGRAM_PACKAGE)){
            Logger.d( "ThirdInstagramUtil instagram app not install");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "instagram app not installed"));
            return;
        }
        // When at least one of the three fields is non-empty, the chain below is guaranteed to
        // pick a non-empty string.
        if (TextUtils.isEmpty(shareInfo.getTitle()) && TextUtils.isEmpty(shareInfo.getText()) && TextUtils.isEmpty(shareInfo.getUrl())) {
            Logger.d( "share content :title text  url all empty");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
            return;
        }
        Logger.d("start instagram share ...");
        if(!TextUtils.isEmpty(shareInfo.getUrl())){
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getUrl(),
                    "com.instagram.android");
        } else if (!TextUtils.isEmpty(shareInfo.getText())) {
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getText(),
                    "com.instagram.android");
        } else {
            SystemShareManager.textPlainShare(activity,
                    shareInfo.getTitle(),
                    "com.instagram.android");
        }
        // Reached only after the share call, so the early-return paths answer the callback
        // directly and store nothing in Global.
        Global.getInstance().setShareCallback(callback);
    }

    /**
     * Only the path's emptiness is checked here; the File built from it is passed on as given.
     */
    public static void shareImage(Activity activity, final ShareInfo shareInfo, final OnResultListener callback){
        if(!checkAppInstalled(activity,INSTAGRAM_PACKAGE)){
            Logger.d( "ThirdInstagramUtil instagram app not install");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "instagram app not installed"));
            return;
        }
        if (TextUtils.isEmpty(shareInfo.getImagePath())) {
            Logger.d( "ThirdInstagramUtil instagram image path is empty");
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "image path is empty"));
            return;
        }
        SystemShareManager.localImageShare(activity,
                    new File(shareInfo.getImagePath()),
                    "com.instagram.android");
        Global.getInstance().setShareCallback(callback);
    }
}
