/*
 * Holds one activity and one view; hideSoftInput asks the activity's input method service to close
 * the keyboard on that view's window, and does nothing when the service or view is missing.
 */
package com.misaza.time.wallet.basiclib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for one view of an activity.
 */
public class KeyboardUtils {
    private final Activity activity;
    private final View view;

    public KeyboardUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flags 0 hide it even when the user opened it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
