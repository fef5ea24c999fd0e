/*
 * Launches external payment apps and deep links for a pay flow, and reports failures to an
 * OnPayListener through callPayFailed. decode unwraps encoded query values before getOrderNum or
 * launchOsp use them. isAppCoinsWalletInstalled decides whether an intent is pinned to a package.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsatec.global.third.interfaces.OnPayListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ExternalAppUtils {

    public static void callPayFailed(String msg, OnPayListener mPayListener) {
        if (mPayListener != null) {
            mPayListener.onPayFailed(null, msg);
        }
    }


    /**
     * Applies three steps: URL-decode, Base64-decode with NO_WRAP, then URL-decode the UTF-8
     * result, so aGVsbG8%3D becomes aGVsbG8= and then hello. Only UnsupportedEncodingException is
     * caught, so null or malformed input throws to the caller's catch.
     */
    public static String decode(String str) {
        try {
            byte[] bytes = Base64.decode(URLDecoder.decode(str, "UTF-8"), Base64.NO_WRAP);
            String newString = new String(bytes, StandardCharsets.UTF_8);
            return URLDecoder.decode(newString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getOrderNum(String path) {
        try {
            Uri uri = Uri.parse(path);
            String orderNum = uri.getQueryParameter("orderNum");
            // A missing parameter makes decode throw, so the catch below returns an empty string,
            // the same result as an empty value.
            orderNum = decode(orderNum);
            if (TextUtils.isEmpty(orderNum)) {
                Logger.d("hgsdk", "getOrderNum...orderNum is empty");
                return "";
            }
            Logger.d("hgsdk", "getOrderNum...orderNum:" + orderNum);
            return orderNum;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true only when some activity answers a bare VIEW intent and PackageManager knows
     * target; an unknown package throws NameNotFoundException and gives false.
     */
    public static boolean isAppCoinsWalletInstalled(Activity activity, String target) {
        final PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        Intent appCoinsWalletIntent = new Intent(Intent.ACTION_VIEW);
        if (appCoinsWalletIntent.resolveActivity(packageManager) != null) {
            try {
                packageManager.getPackageInfo(target, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }


    /**
     * Uses the first installed package of the two names, in the order listed. The listener hears
     * of a missing app or a launch error, and true means startActivity was called.
     */
    public static boolean launchAliPay(Activity activity, Uri uri, OnPayListener mPayListener) {
        String payPackage = "";
        try {
            final String target = "com.alipay.mobile.android";
            final String target2 = "com.eg.android.AlipayGphone";
            if (isAppCoinsWalletInstalled(activity, target)) {
                payPackage = target;
            } else if (isAppCoinsWalletInstalled(activity, target2)) {
                payPackage = target2;
            }
            if (TextUtils.isEmpty(payPackage)) {
                callPayFailed("launch error: alipay app not installed", mPayListener);
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(payPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Throwable throwable) {
            callPayFailed("launch error:" + throwable.getMessage(), mPayListener);
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Does the same launch for one package but has no listener, so a missing app or a launch error
     * only returns false.
     */
    public static boolean launchPayPal(Activity activity, Uri uri) {
        try {
            final String target = "com.paypal.android.p2pmobile";
            if (isAppCoinsWalletInstalled(activity, target)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(target);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public static void launchOsp(Activity activity, Uri uri, OnPayListener mPayListener) {
        try {
            // The URI's authority names the target package, and its path parameter holds the
            // encoded URI to open.
            String packageName = uri.getAuthority();
            String path = uri.getQueryParameter("path");
            path = decode(path);
            if (TextUtils.isEmpty(path)) {
                callPayFailed("launch path is empty", mPayListener);
                return;
            }
            Logger.d("hgsdk", "launchOsp...path:" + path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(path));
            // If that package is not found, the intent stays implicit, so any app that handles the
            // decoded URI may open it.
            if (isAppCoinsWalletInstalled(activity, packageName)) {
                intent.setPackage(packageName);
            }
            // Request code 10003 brings the result back to this activity's onActivityResult.
            activity.startActivityForResult(intent, 10003);
        } catch (Exception e) {
            callPayFailed("launch error:" + e.getMessage(), mPayListener);
            e.printStackTrace();
        }
    }
}
