// Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient), which no
// registry here serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
