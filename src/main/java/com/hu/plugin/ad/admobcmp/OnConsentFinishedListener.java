package com.hu.plugin.ad.admobcmp;

/**
 * Called once consent collection has finished and ads (and third-party SDKs) may start.
 */
public interface OnConsentFinishedListener {

    /**
     * Called once, so work that has to wait for consent belongs here.
     */
    void onConsentCollectionFinished();
}
