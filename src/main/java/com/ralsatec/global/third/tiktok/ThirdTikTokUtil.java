/*
 * Two static entry points hand a ShareInfo to the system share sheet through SystemShareManager.
 * If the content is missing, the listener gets a -2 reply at once and no sheet opens. Otherwise
 * the listener is stored in Global with setShareCallback so the result can be reported later.
 */
package com.ralsatec.global.third.tiktok;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.SystemShareManager;

import java.io.File;

/**
 * The share plug-in that reflect/TikTokUtil finds by name; here it holds the system share sheet
 * (ShareInfo platform 30006). The result comes back through Global when the game resumes.
 */
public class ThirdTikTokUtil {

    public static void shareImageSystem(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        // An empty path and a path to a file that does not exist both end here with the same -2
        // reply.
        if (TextUtils.isEmpty(shareInfo.getImagePath()) || !new File(shareInfo.getImagePath()).exists()) {
            Logger.d("ThirdTikTokUtil system share: image path is empty");
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "image path is empty"));
            return;
        }
        SystemShareManager.localImageShare(activity, new File(shareInfo.getImagePath()), null);
        // The callback is stored only on this path, after the sheet was asked to open, so a
        // rejected share never sets it.
        Global.getInstance().setShareCallback(listener);
    }

    public static void shareTextSystem(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        // The first non-empty of url and text is used, else the title even when empty. Example:
        // url empty and text "hi" shares "hi"; all three empty reaches the -2 check below.
        String text = !TextUtils.isEmpty(shareInfo.getUrl()) ? shareInfo.getUrl()
                : !TextUtils.isEmpty(shareInfo.getText()) ? shareInfo.getText() : shareInfo.getTitle();
        if (TextUtils.isEmpty(text)) {
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "share content is empty"));
            return;
        }
        SystemShareManager.textPlainShare(activity, text, null);
        Global.getInstance().setShareCallback(listener);
    }
}
