/*
 * A view that can show toasts by resource id or text, with optional duration and centring. It can
 * show progress dialogs, optionally cancelable, and returns the Dialog it shows. It can also look
 * up strings and close the progress dialog.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Dialog;

public interface IView {
    
    void showToast(int textId);
    
    void showToast(CharSequence text);
    
    void showToast(CharSequence text, int duration);
    
    void showToast(int textId, boolean center);
    
    void showToast(CharSequence text, boolean center);
    
    void showToast(CharSequence text, int duration, boolean center);

    Dialog showProgress();

    Dialog showProgress(CharSequence message);
    
    Dialog showProgress(int messageId);

    Dialog showProgress(CharSequence message, boolean cancel);

    Dialog showProgress(int messageId, boolean cancel);

    String getString(int stringId);
    
    CharSequence getText(int id);

    void closeProgress();
}
