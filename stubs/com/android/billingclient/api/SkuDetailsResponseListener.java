// Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient), which no
// registry here serves.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
