/*
 * Dialog base that keeps the system bars hidden. The themed constructor makes the window full
 * screen, show hides system UI right after the window appears, and the bars are hidden again each
 * time the window regains focus.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.ralsatec.global.utils.ScreenUtils;

public class BaseViewDialog extends Dialog {

    public BaseViewDialog(@NonNull Context context) {
        super(context);
    }

    protected BaseViewDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseViewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        ScreenUtils.fullScreen(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtils.hideSystemUI(getWindow());
        }
    }

    @Override
    public void show() {
        // super.show() runs between focusNotAle and clearFocusNotAle, and system UI is hidden
        // before the second call.
        ScreenUtils.focusNotAle(getWindow());
        super.show();
        ScreenUtils.hideSystemUI(getWindow());
        ScreenUtils.clearFocusNotAle(getWindow());
    }
}
