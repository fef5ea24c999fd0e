package com.pelnemex.sdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.pelnemex.sdk.mgr.SDKTool;

/**
 * Common window setup of the SDK's screens: they float over the game, full screen, with a
 * transparent background, and toasts can use their context.
 */
public class ActivityHelper {

    public static void setup(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ToastUtil.init(activity);
        SDKTool.getInstance().setContext(activity);
    }
}
