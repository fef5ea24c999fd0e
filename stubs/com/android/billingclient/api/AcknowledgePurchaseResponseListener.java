// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient),
// which no registry here serves.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
