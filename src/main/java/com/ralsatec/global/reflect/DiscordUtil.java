/*
 * Shares an image or text to the Discord app. It first checks that the package is installed, then
 * picks what to send from the ShareInfo and hands it to SystemShareManager aimed at the Discord
 * package. Only after that does it register the listener as Global's share callback.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SystemShareManager;

import java.io.File;

/**
 * Shares to the Discord app through the system share intent, like InstagramUtil.
 */
public class DiscordUtil {
    private static final String TAG = "hgsdk." + DiscordUtil.class.getSimpleName();
    private static final String DISCORD_PACKAGE = "com.discord";

    /**
     * The package info lookup is the installed check: a missing package throws
     * NameNotFoundException, which maps to false.
     */
    private static boolean checkAppInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(DISCORD_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Type 2 shares the image at getImagePath, any other type the url, else the text, else the
     * title. The result comes later through Global's share callback; failures report -2 at once.
     */
    public static void share(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        if (!checkAppInstalled(activity)) {
            Logger.d(TAG, "discord app not installed");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "discord app not installed"));
            return;
        }
        if (shareInfo.getType() == 2) {
            if (TextUtils.isEmpty(shareInfo.getImagePath())) {
                listener.onResult(Global.getInstance().buildShareRetParams(-2, "image path is empty"));
                return;
            }
            SystemShareManager.localImageShare(activity, new File(shareInfo.getImagePath()), DISCORD_PACKAGE);
        } else {
            // Fallback order is url, then text, then title; for example, an empty url and text
            // "hi" sends "hi".
            String text = !TextUtils.isEmpty(shareInfo.getUrl()) ? shareInfo.getUrl()
                    : !TextUtils.isEmpty(shareInfo.getText()) ? shareInfo.getText() : shareInfo.getTitle();
            if (TextUtils.isEmpty(text)) {
                listener.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
                return;
            }
            SystemShareManager.textPlainShare(activity, text, DISCORD_PACKAGE);
        }
        // Reached only when a share was started; the early returns above answer the listener
        // themselves and register no callback.
        Global.getInstance().setShareCallback(listener);
    }
}
