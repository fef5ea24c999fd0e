/*
 * Shows a long toast with the data URI of the intent that started an activity, or "URL: null" when
 * there is none. init posts this work to the UI thread, so it can be called from any thread.
 */
package com.mirevia.data.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class HeroBDCURLEnable {

    public static void init(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIntent(activity.getIntent(), activity);
                    activity.setIntent(activity.getIntent());
                } catch (Exception ignored) {
                    ignored.toString();
                }
            }
        });

    }

    public static void handleIntent(Intent intent, Activity activity) {
        try {
            // Both the intent and its data must be non-null to show the URI, so a launch without a
            // data URI takes the else branch.
            if (intent != null && intent.getData() != null) {
                String ddlUrl = intent.getData().toString();
                Toast.makeText(activity, "URL: " + ddlUrl,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "URL: null",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
