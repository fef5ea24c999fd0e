// Stand-in for Play Billing's ProductDetailsResponseListener (com.android.billingclient), which no
// registry here serves.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
