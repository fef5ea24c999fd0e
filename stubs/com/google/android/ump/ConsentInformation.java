// Stand-in for Google's User Messaging Platform (UMP, com.google.android.ump), which no registry here
// serves. One per process: an info update obtains consent (so ads may be requested), reset() forgets
// it. Listeners are called on the main Looper, as upstream.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    static final ConsentInformation INSTANCE = new ConsentInformation();

    private volatile boolean consentObtained;

    private ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        consentObtained = true;
        // Never calls the failure listener, which upstream calls when an update fails.
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return consentObtained;
    }

    public void reset() {
        consentObtained = false;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
