/*
 * Static helpers that set the status bar icon mode and color of an activity's window and read bar
 * heights from framework dimensions.
 */
package com.misaza.time.wallet.basiclib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers.
 */
public class StatusBarUtils {

    /**
     * Dark mode draws dark status bar icons (API 23+); light mode clears that flag.
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        // The light-status-bar flag exists only from API 23, so older versions keep their icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Other system UI flags are kept; only this bit changes.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Colors the status bar; alpha (0 to 1) darkens the color, 0 keeps it as given.
     */
    public static void setStatusBarColor(Activity activity, int color, float alpha) {
        // Alpha is clamped to 0..1 and each RGB channel scaled by 1 minus it: alpha 0.3 turns red
        // 200 into 140, alpha 1 gives black, and the color's own alpha stays.
        float keep = 1 - Math.max(0f, Math.min(1f, alpha));
        int shaded = Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
        Window window = activity.getWindow();
        // Without this flag the window does not draw the status bar background, so the color would
        // not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(shaded);
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Id 0 means the platform has no such dimen, giving 0 px.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
