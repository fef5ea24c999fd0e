// Stand-in for Play Billing's BillingConfigResponseListener (com.android.billingclient), which no
// registry here serves.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
