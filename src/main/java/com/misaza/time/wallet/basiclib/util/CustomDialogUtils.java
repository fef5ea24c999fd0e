/*
 * Builds the library's dialogs and toasts for one context and shows them through one show path
 * that skips a finishing activity and moves to the main thread when needed. The alert variants
 * differ only in buttons, icon and cancel behaviour, all starting from the same title-and-message
 * builder. The loading and transparent loading dialogs are remembered in fields, each new one
 * dismissing the one before, so callers close them through the dismiss methods rather than keeping
 * the Dialog.
 */
package com.misaza.time.wallet.basiclib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds and shows the library's alert, error, loading and toast dialogs for one context. One
 * loading dialog and one transparent loading dialog are tracked so they can be dismissed later,
 * from any thread.
 */
public class CustomDialogUtils {

    /**
     * May be an activity or another context; show checks finishing state only when it is an
     * activity.
     */
    private final Context context;
    /**
     * Used to move show and dismiss onto the main thread when called from background threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when nothing is tracked; the show methods set these and the dismiss methods clear them.
     */
    private Dialog loadingDialog;
    private Dialog transparentLoadingDialog;

    public CustomDialogUtils(Context context) {
        this.context = context;
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message) {
        // A single OK button with no listener, so tapping it just closes the dialog.
        return show(builder(title, message).setPositiveButton(android.R.string.ok, null).create());
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message, int icon,
                                  CharSequence positiveText, DialogInterface.OnClickListener onPositiveClick,
                                  CharSequence negativeText, DialogInterface.OnClickListener onNegativeClick) {
        AlertDialog.Builder builder = builder(title, message)
                .setPositiveButton(positiveText, onPositiveClick)
                .setNegativeButton(negativeText, onNegativeClick);
        // Icon 0 means no icon; any other resource id is set.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        return show(builder.create());
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText,
                                  DialogInterface.OnClickListener onPositiveClick) {
        return show(builder(title, message).setPositiveButton(positiveText, onPositiveClick).create());
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText,
                                  DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
                                  DialogInterface.OnClickListener onNegativeClick) {
        // Defaults to a dialog cancelled by back and by touching outside.
        return showAlertDialog(title, message, positiveText, onPositiveClick, negativeText, onNegativeClick,
                true, true);
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText,
                                  DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
                                  DialogInterface.OnClickListener onNegativeClick, boolean cancel,
                                  boolean canceledOnTouchOutside) {
        AlertDialog dialog = builder(title, message)
                .setPositiveButton(positiveText, onPositiveClick)
                .setNegativeButton(negativeText, onNegativeClick)
                .setCancelable(cancel)
                .create();
        // Set on the created dialog, since the builder offers only setCancelable.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return show(dialog);
    }

    public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText,
                                  DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
                                  DialogInterface.OnClickListener onNegativeClick,
                                  DialogInterface.OnCancelListener onCancelListener) {
        return show(builder(title, message)
                .setPositiveButton(positiveText, onPositiveClick)
                .setNegativeButton(negativeText, onNegativeClick)
                .setOnCancelListener(onCancelListener)
                .create());
    }

    public Dialog showErrorDialog(String msg) {
        // No title, just the message and a plain OK button.
        return show(builder(null, msg).setPositiveButton(android.R.string.ok, null).create());
    }

    public Dialog showLoadingDialog(int resource, boolean cancel) {
        return showLoadingDialog(context.getString(resource), cancel);
    }

    public Dialog showLoadingDialog(int resource, boolean cancel, boolean canceledOnTouchOutside) {
        Dialog dialog = showLoadingDialog(context.getString(resource), cancel);
        // Applied after showLoadingDialog, which always sets false, so this value wins even if the
        // show was posted or skipped.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * Replaces any loading dialog still showing, so at most one is up per helper.
     */
    public Dialog showLoadingDialog(String msg, boolean cancel) {
        // Dismissed first so the field never loses track of a dialog that is still up.
        dismissLoadingDialog();
        Dialog dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp around the content and between spinner and text; at density 2.0 that is 32 px.
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        dialog.setContentView(content);
        dialog.setCancelable(cancel);
        // Outside touches never cancel it, even when back may.
        dialog.setCanceledOnTouchOutside(false);
        loadingDialog = dialog;
        return show(dialog);
    }

    public void dismissLoadingDialog() {
        dismiss(loadingDialog);
        loadingDialog = null;
    }

    public Dialog showTransparentLoadingDialog(boolean cancel) {
        dismissTransparentLoadingDialog();
        Dialog dialog = new Dialog(context);
        // Just a spinner, with the window background made transparent so no dialog frame shows.
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancel);
        transparentLoadingDialog = dialog;
        return show(dialog);
    }

    public void dismissTransparentLoadingDialog() {
        dismiss(transparentLoadingDialog);
        transparentLoadingDialog = null;
    }

    /**
     * Toast with an icon before the message; version 1 shows it long, any other value short.
     */
    public void showCustomToast(int drawable, String msg, int toastVersion) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0xcc, about 80 percent opaque.
        content.setBackgroundColor(0xcc000000);
        int padding = dp(12);
        content.setPadding(padding, padding, padding, padding);
        if (drawable != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(drawable);
            content.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(msg);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        // Built on the application context so the toast does not keep the activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(toastVersion == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    private AlertDialog.Builder builder(CharSequence title, CharSequence message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * A dialog on a finishing activity is returned unshown, since it has no window to attach to.
     */
    private Dialog show(final Dialog dialog) {
        // Checked on the calling thread, before any hop to the main thread.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return dialog;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog.show();
        } else {
            // Posted shows run later in queue order, so the returned dialog may not be showing
            // yet.
            mainHandler.post(dialog::show);
        }
        return dialog;
    }

    private void dismiss(Dialog dialog) {
        // A showing dialog is closed right away; null does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (dialog != null) {
            // shown from another thread and not up yet: dismiss after the pending show
            mainHandler.post(dialog::dismiss);
        }
    }

    private int dp(int value) {
        // dp to pixels, truncated: dp(12) is 18 at density 1.5 and 33 at 2.75.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
