/*
 * Sizes a dialog window from screen metrics. Each constructor hides the soft keyboard and makes
 * the window fullscreen. On show, the window is sized from the shorter screen side, scaled down on
 * dense screens. Width and height are worked out once and kept in static fields, so every later
 * instance reuses them. The login layout's measured height sets the lower bound, and the shorter
 * screen side sets the upper bound.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.BaseViewDialog;
import com.ralsatec.global.utils.ResUtils;

public class HgDialog extends BaseViewDialog {
    private static final float DEFAULT_DENSITYDPI = 480;
    private static final float DEFAULT_HEIGHT     = 250;
    private static final float DEFAULT_WIDTH      = 350;
    
    /**
     * Zero means not yet computed. Once positive, the values are returned as-is by every instance.
     */
    private static       int   TARGET_SIZE, WIDTH, HEIGHT;
    private final DisplayMetrics displayMetrics;
    
    protected Context mContext;
    
    public HgDialog(Context context) {
        super(context);
        mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        init();
    }
    
    public HgDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        init();
    }
    
    public HgDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        init();
    }
    
    /**
     * The cast truncates, so 30dp at density 2.75 gives 82px.
     */
    private int dp2px(float value) {
        return (int) (value * displayMetrics.density);
    }
    
    /**
     * Measured height of the login layout plus a margin; cached for all dialogs.
     */
    private int getTargetSize() {
        // Inflates and measures the login layout unconstrained only on the first call, then adds
        // 30dp.
        if (TARGET_SIZE <= 0) {
            View target = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_dialog_login), null);
            target.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            TARGET_SIZE = target.getMeasuredHeight() + dp2px(30);
        }
        return TARGET_SIZE;
    }
    
    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    public int getLayoutHeight() {
        if (HEIGHT > 0) {
            return HEIGHT;
        }
        // A ratio capped at 1. At 480 dpi or below it is 1; at 640 dpi it is 0.75.
        float density = DEFAULT_DENSITYDPI / displayMetrics.densityDpi > 1 ? 1 : DEFAULT_DENSITYDPI / displayMetrics.densityDpi;
        int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Example: a 1080x2340 screen at 480 dpi (density 3) gives min(864, 750) = 750.
        HEIGHT = Math.min((int) (w * density * 0.8), dp2px(DEFAULT_HEIGHT));
        int targetSIZE = getTargetSize();
        if (HEIGHT < targetSIZE) {
            HEIGHT = targetSIZE;
        }
        // The screen cap runs after the lower bound, so the shorter side wins when the two
        // conflict.
        if (HEIGHT > w) {
            HEIGHT = w;
        }
        return HEIGHT;
    }
    
    public int getLayoutWidth() {
        if (WIDTH > 0) {
            return WIDTH;
        }
        float density = DEFAULT_DENSITYDPI / displayMetrics.densityDpi > 1 ? 1 : DEFAULT_DENSITYDPI / displayMetrics.densityDpi;
        int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        WIDTH = Math.min((int) (w * density * 0.9), dp2px(DEFAULT_WIDTH));
        int targetSIZE = getTargetSize();
        if (WIDTH < targetSIZE) {
            // Adds 10% over the target size, so the width ends up a bit wider than the minimum
            // height.
            WIDTH = (int) (targetSIZE * 1.1f);
        }
        if (WIDTH > w) {
            WIDTH = w;
        }
        return WIDTH;
    }
    
    @Override
    public void show() {
        super.show();
        // Sizing runs after the dialog is shown.
        getWindow().setLayout(getLayoutWidth(), getLayoutHeight());
    }
}
