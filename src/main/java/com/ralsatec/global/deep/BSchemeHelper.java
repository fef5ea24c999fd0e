package com.ralsatec.global.deep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.utils.Logger;

/**
 * Picks up the deep link (scheme URI) an activity was opened with and reports it once.
 */
public class BSchemeHelper {

    private static final BSchemeHelper INSTANCE = new BSchemeHelper();
    /**
     * Only the last link is remembered. The sequence A, A is reported once, while A, B, A reports
     * all three.
     */
    private String lastHandled;

    public static BSchemeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Called from onResume: a link seen for the first time is reported as "g_deep_link" with its
     * scheme, host and full text; the same link again (another resume) is ignored.
     */
    public synchronized void startCacheSchemeFunction(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        // A URI without a scheme reports nothing and leaves lastHandled unchanged.
        if (uri == null || uri.getScheme() == null) {
            return;
        }
        String link = uri.toString();
        if (link.equals(lastHandled)) {
            return;
        }
        // Set before reporting, so a concurrent second call on the same link returns early.
        lastHandled = link;
        Logger.d("hgsdk", "deep link: " + link);
        TrackEvent.T(activity, "g_deep_link", "scheme", uri.getScheme(), "host",
                uri.getHost() == null ? "" : uri.getHost(), "link", link);
    }
}
