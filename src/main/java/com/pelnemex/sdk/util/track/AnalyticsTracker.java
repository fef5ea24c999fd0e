package com.pelnemex.sdk.util.track;

import android.content.Context;

import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.firebaseutil.FirebaseLogUtils;

/**
 * Screen events (login clicks and results), logged to Firebase Analytics with the page as value.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String page, String event) {
        Logger.log("AnalyticsTracker", page + ": " + event);
        FirebaseLogUtils.log(context, event, page);
    }
}
