/*
 * Shares images and text to the app in TWITTER_PACKAGE. It uses two routes. shareImage and
 * shareText check that the app is installed and that there is content, then launch a system share
 * aimed at that package and store the listener on the Global singleton for a later result. The
 * other public methods forward to an optional composer module that is loaded by name and called
 * through reflection. They return quietly when the module is missing, only print errors, and
 * report nothing to the caller. shareTwitter and shareTwitterFriends choose between the two
 * checked routes by share type.
 */
package com.ralsatec.global.reflect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IPermissionsPromptListener;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SystemShareManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TwitterUtil {

    /**
     * Package name used both to test whether the app is installed and to aim each system share
     * intent at that app.
     */
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private static final String TAG = "hgsdk." + TwitterUtil.class.getSimpleName();

    /**
     * Returns false for an empty name or an unknown package, so callers can reject the share
     * before any intent is built.
     */
    private static boolean checkAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 requests basic package info. A missing package throws NameNotFoundException
            // instead of returning null, and that path ends in false below.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return false;
    }

    /**
     * Loads the optional composer class that every reflective method in this class calls. Null
     * means it was not packaged.
     */
    public static Class<?> getTweetComposerUtils() {
        Class tmpTweetComposerUtils = null;
        try {
            Logger.d(TAG, "getTweetComposerUtils");
            tmpTweetComposerUtils = Class.forName("com.ralsatec.global.third.tweet.TweetComposerUtils");
        } catch (ClassNotFoundException ce) {
            Logger.d(TAG, "getTweetComposerUtils...return null");
        } catch (Throwable e) {
            //do nothing
        }
        return tmpTweetComposerUtils;
    }

    /**
     * 分享图片到twitter
     *
     * @param activity  持有此客户端请求的活动
     * @param shareInfo 分享信息
     * @param listener  结果回调
     */
    public static void shareImage(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        // The installed check comes first, so a missing app is reported as -2 even when the image
        // path is also empty.
        if (!checkAppInstalled(activity, TWITTER_PACKAGE)) {
            Logger.d("TweetComposerUtils X app not install");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "X app not installed"));
            return;
        }

        // Only rejects null or empty paths; whether the file exists is not checked here.
        if (TextUtils.isEmpty(shareInfo.getImagePath())) {
            Logger.d("TweetComposerUtils twitter image path is empty");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "image path is empty"));
            return;
        }

        // Builds a File from the stored path and hands it to the system share, restricted to
        // TWITTER_PACKAGE.
        SystemShareManager.localImageShare(activity, new File(shareInfo.getImagePath()), TWITTER_PACKAGE);
        // The listener is not called here but stored on the Global singleton, so the share result
        // is delivered later through that stored callback.
        Global.getInstance().setShareCallback(listener);
    }

    /**
     * 分享图片到推文
     *
     * @param activity  持有此客户端请求的活动
     * @param message   显示的消息
     * @param imagePath 图片路径
     */
    public static void shareImage2Tweets(Activity activity, String message, String imagePath) {
        // Forwards to the composer's static shareImage2Tweets(Activity, String, String). A missing
        // class means a silent return, and other errors are only printed.
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("shareImage2Tweets", Activity.class, String.class, String.class);
            method.invoke(classTweetComposerUtils, activity, message, imagePath);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分享图像(推朋友)
     *
     * @param activity 持有此客户端请求的活动
     * @param message  显示的消息
     */
    public static void shareImage2TwitterFriends(Activity activity, String message) {
        // Calls the composer's shareImage2TwitterFriends(Activity, String) reflectively. There is
        // no result callback, so callers cannot tell whether anything happened.
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("shareImage2TwitterFriends", Activity.class, String.class);
            method.invoke(classTweetComposerUtils, activity, message);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分享推特(文本)
     *
     * @param activity  持有此客户端请求的活动
     * @param shareInfo 分享信息
     * @param listener  结果回调
     */
    public static void shareText(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        // Same installed check as shareImage, and it rejects with the same -2 message.
        if (!checkAppInstalled(activity, TWITTER_PACKAGE)) {
            Logger.d("TweetComposerUtils X app not install");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "X app not installed"));
            return;
        }

        // Rejects only when all three fields are empty; one non-empty field is enough to continue.
        if (TextUtils.isEmpty(shareInfo.getTitle()) && TextUtils.isEmpty(shareInfo.getText()) && TextUtils.isEmpty(shareInfo.getUrl())) {
            Logger.d("share content :title text  url all empty");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
            return;
        }

        Logger.d("start twitter share ...");
        // Exactly one field is shared, by priority url, then text, then title. For example, title
        // "T", text "body" and an empty url share only "body".
        if (!TextUtils.isEmpty(shareInfo.getUrl())) {
            SystemShareManager.textPlainShare(activity, shareInfo.getUrl(), TWITTER_PACKAGE);
        } else if (!TextUtils.isEmpty(shareInfo.getText())) {
            SystemShareManager.textPlainShare(activity, shareInfo.getText(), TWITTER_PACKAGE);
        } else {
            SystemShareManager.textPlainShare(activity, shareInfo.getTitle(), TWITTER_PACKAGE);
        }

        // As in shareImage, the listener is kept for the later result instead of being called now.
        Global.getInstance().setShareCallback(listener);
    }

    /**
     * 强制使用只有文本文档状态
     *
     * @param activity 持有此客户端请求的活动
     * @param message  显示的消息
     */
    public static void shareText2Tweets(Activity activity, String message) {
        // Reflectively calls the composer's text-only shareText2Tweets(Activity, String), and
        // printed errors are its only failure signal.
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("shareText2Tweets", Activity.class, String.class);
            method.invoke(classTweetComposerUtils, activity, message);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 将文本分享给朋友
     *
     * @param activity 持有此客户端请求的活动
     * @param message  显示的消息
     */
    public static void shareText2TwitterFriends(Activity activity, String message) {
        // Forwards the message to the composer's shareText2TwitterFriends(Activity, String). It
        // silently returns if the module is missing.
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("shareText2TwitterFriends", Activity.class, String.class);
            method.invoke(classTweetComposerUtils, activity, message);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 在推特上分享文本和图片
     *
     * @param activity 持有此客户端请求的活动
     * @param message  显示的消息
     * @param bmp      图片bitmap
     */
    public static void shareTextImage(Activity activity, String message, Bitmap bmp) {
        // Calls the composer's shareTextImage(Activity, String, Bitmap). Each separate catch below
        // only prints the stack trace, so they behave like the final Throwable catch.
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("shareTextImage", Activity.class, String.class, Bitmap.class);
            method.invoke(classTweetComposerUtils, activity, message, bmp);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * twitter分享
     * @param shareInfo
     */
    public static void shareTwitter(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        Logger.d("TwitterUtil share to twitter .");

        // Type 2 takes the image path, types 1 and 3 both go to shareText, and any other value
        // gets -2 "not support share type!".
        int type = shareInfo.getType();
        switch (type) {
            case 2://图片
                shareImage(activity, shareInfo, listener);
                break;
            case 1://链接
            case 3://文本
                shareText(activity, shareInfo, listener);
                break;
            default:
                listener.onResult(Global.getInstance().buildShareRetParams(-2, "not support share type!"));
                break;
        }
    }

    /**
     * 分享推特（朋友）
     * @param shareInfo
     */
    public static void shareTwitterFriends(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        Logger.d("TwitterUtil share to twitter friends");

        // Routes exactly as shareTwitter does: 2 to shareImage, 1 or 3 to shareText, otherwise -2.
        int type = shareInfo.getType();
        switch (type) {
            case 2://图片
                shareImage(activity, shareInfo, listener);
                break;
            case 1://链接
            case 3://文本
                shareText(activity, shareInfo, listener);
                break;
            default:
                listener.onResult(Global.getInstance().buildShareRetParams(-2, "not support share type!"));
                break;
        }
    }

    /**
     * Reflectively calls the composer's twitterShare(Activity, Bitmap,
     * IPermissionsPromptListener), passing the prompt listener through.
     */
    public static void twitterShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        try {
            Class<?> classTweetComposerUtils = getTweetComposerUtils();
            if (classTweetComposerUtils == null) {
                return;
            }
            @SuppressLint("PrivateApi")
            Method method = classTweetComposerUtils.getDeclaredMethod("twitterShare", Activity.class, Bitmap.class, IPermissionsPromptListener.class);
            method.invoke(classTweetComposerUtils, activity, bitmap, listener);
        } catch (Throwable ex) {
            // Unlike the other methods, this logs the failure message through android.util.Log
            // before printing the stack trace.
            Log.d(TAG, "twitterShare...ex:" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
