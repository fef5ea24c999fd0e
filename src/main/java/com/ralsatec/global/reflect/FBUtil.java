/*
 * Routes sharing and lifecycle calls from core code to the Facebook module. Each method wraps its
 * call in a catch of Throwable, which also catches the linkage errors raised when the Facebook
 * classes are missing. On failure, share answers through Global.buildShareRetParams, the
 * openFBShare methods answer through fail, and the lifecycle methods only log.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.FBShareListener;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.facebook.FacebookUtil;
import com.ralsatec.global.utils.Logger;

/**
 * Facade of the Facebook module (third/facebook/FacebookUtil) for core code. Every call is
 * guarded, so a build without the Facebook SDK only loses sharing; share calls then report -2.
 */
public class FBUtil {
    private static final String TAG = "hgsdk." + FBUtil.class.getSimpleName();

    /**
     * Shares a ShareInfo: type 2 is an image (bitmap or image path), anything else text/link.
     * The listener gets Global.buildShareRetParams(0 or -2, msg).
     */
    public static void share(Activity activity, ShareInfo shareInfo, final OnResultListener listener) {
        try {
            if (shareInfo.getType() == 2) {
                // A given bitmap wins, and the image path is decoded only when none was given;
                // decodeFile returns null for a file it cannot read, which lands in the
                // image-empty branch.
                Bitmap bitmap = shareInfo.getBitmap();
                if (bitmap == null && !TextUtils.isEmpty(shareInfo.getImagePath())) {
                    bitmap = BitmapFactory.decodeFile(shareInfo.getImagePath());
                }
                if (bitmap == null) {
                    listener.onResult(Global.getInstance().buildShareRetParams(-2, "image is empty"));
                    return;
                }
                // The module reports a plain success flag, turned here into code 0 with an empty
                // message, or -2 with "share failed".
                FacebookUtil.openFBSharePhoto(activity, bitmap, new FBShareListener() {
                    @Override
                    public void onShareCallBack(boolean success) {
                        listener.onResult(Global.getInstance().buildShareRetParams(success ? 0 : -2, success ? "" : "share failed"));
                    }
                });
            } else {
                // Text and link shares pass the listener straight to the module, which answers it
                // itself.
                FacebookUtil.shareText(activity, shareInfo, listener);
            }
        } catch (Throwable e) {
            // A throw from either branch, including a missing module, ends as -2 with "facebook
            // not support".
            Logger.d(TAG, "share: " + e);
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "facebook not support"));
        }
    }

    public static void openFBShareLink(Activity activity, String link, String shareDescription, String shareCaption,
                                       String shareImage, FBShareListener listener) {
        try {
            FacebookUtil.openFBShareLink(activity, link, shareCaption, shareImage, shareDescription, listener);
        } catch (Throwable e) {
            fail("openFBShareLink", e, listener);
        }
    }

    public static void openFBSharePhoto(Activity activity, Bitmap bitmap, FBShareListener listener) {
        try {
            FacebookUtil.openFBSharePhoto(activity, bitmap, listener);
        } catch (Throwable e) {
            fail("openFBSharePhoto", e, listener);
        }
    }

    public static void openFBShareVideo(Activity activity, Uri videoUri, FBShareListener listener) {
        try {
            FacebookUtil.openFBShareVideo(activity, videoUri, listener);
        } catch (Throwable e) {
            fail("openFBShareVideo", e, listener);
        }
    }

    /**
     * Shared failure path of the openFBShare methods: it logs which call failed and, when a
     * listener was given, answers it with false.
     */
    private static void fail(String what, Throwable e, FBShareListener listener) {
        Logger.d(TAG, what + ": " + e);
        if (listener != null) {
            listener.onShareCallBack(false);
        }
    }

    /**
     * Forwards the host activity's results to the module; without the module the call is only
     * logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            FacebookUtil.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            Logger.d(TAG, "onActivityResult: " + e);
        }
    }

    /**
     * onPause and onResume pass lifecycle events on in the same guarded way.
     */
    public static void onPause() {
        try {
            FacebookUtil.onPause();
        } catch (Throwable e) {
            Logger.d(TAG, "onPause: " + e);
        }
    }

    public static void onResume() {
        try {
            FacebookUtil.onResume();
        } catch (Throwable e) {
            Logger.d(TAG, "onResume: " + e);
        }
    }
}
