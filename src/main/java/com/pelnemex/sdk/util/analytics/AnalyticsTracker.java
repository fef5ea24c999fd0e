package com.pelnemex.sdk.util.analytics;

import android.app.Activity;
import android.content.Context;

import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.firebaseutil.FirebaseLogUtils;

/**
 * Pay and web-page events, logged to Firebase Analytics.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Logs action with the category as its value; skipped (only logged locally) before the SDK has a
     * context.
     */
    public void trackEvent(String category, String action) {
        Context context = SDKTool.getInstance().getContext();
        Logger.log("AnalyticsTracker", category + ": " + action);
        if (context != null) {
            FirebaseLogUtils.log(context, action, category);
        }
    }

    /**
     * An event the web page reports, with the page's package name as its value.
     */
    public void logEvent(Activity activity, String packageName, String event) {
        FirebaseLogUtils.log(activity, event, packageName);
    }
}
