package com.pelnemex.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from anywhere in the SDK, on the main thread, with the application context given to init.
 */
public class ToastUtil {

    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(int resId, int duration) {
        if (appContext != null) {
            show(appContext.getString(resId), duration);
        }
    }

    /**
     * Does nothing before init, as there is no context to show on.
     */
    public static void show(final String msg, final int duration) {
        final Context context = appContext;
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(context, msg, duration).show());
        }
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToast(String msg, int duration) {
        show(msg, duration);
    }
}
