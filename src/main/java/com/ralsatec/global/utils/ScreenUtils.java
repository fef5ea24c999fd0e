/*
 * Window helpers for immersive display. fullScreen hides the status bar and lets content use the
 * cutout area, and hideSystemUI hides both system bars with sticky immersive flags. The
 * NOT_FOCUSABLE pair keeps a window from taking focus until the flag is cleared, and each method
 * does nothing on a null window.
 */
package com.ralsatec.global.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen (immersive) window helpers for the SDK activity and dialogs.
 */
public class ScreenUtils {

    public static void fullScreen(Window window) {
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cutout modes exist only from API 28; SHORT_EDGES lets the layout extend into a notch
        // along the short edges of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUI(Window window) {
        if (window == null) {
            return;
        }
        // With IMMERSIVE_STICKY, a swipe shows the bars only for a moment, and they hide again
        // without the app setting these flags again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Makes the window not focusable while it is being shown, so showing it does not bring the
     * system bars back.
     */
    public static void focusNotAle(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Undoes focusNotAle; until this runs, the window gets no key input and its views cannot open
     * the soft keyboard.
     */
    public static void clearFocusNotAle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
