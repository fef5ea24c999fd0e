/*
 * Builds a non-cancelable AlertDialog with a title, a message and one positive button from values
 * collected by a chained builder. It can also fix the dialog width in dp. Title and button text
 * come from string resources when set, while the message is taken as given. build creates the
 * dialog but does not show it.
 */
package com.pelnemex.sdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * One-button message dialog of the SDK.
 */
public class CommonDialog {

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        private int widthDp;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            // Resolved at once, so the builder's Context must be able to load resources when the
            // setter is called.
            title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Unset, the button text stays null.
         */
        public Builder setButtonText(int textRes) {
            buttonText = context.getString(textRes);
            return this;
        }

        /**
         * Width in dp; 0 keeps the default width.
         */
        public Builder setWidth(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Without a listener the button just closes the dialog.
         */
        public Dialog build() {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(buttonText, listener != null ? listener : (d, which) -> d.dismiss())
                    .setCancelable(false)
                    .create();
            if (widthDp > 0) {
                // The width is applied when the dialog shows, once its window exists, and
                // converted from dp with the display density: 300 dp at density 2.0 gives 600 px.
                dialog.setOnShowListener(d -> {
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.width = (int) (widthDp * context.getResources().getDisplayMetrics().density);
                        dialog.getWindow().setAttributes(lp);
                    }
                });
            }
            return dialog;
        }
    }
}
