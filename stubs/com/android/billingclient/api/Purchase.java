// Stand-in for Play Billing's Purchase (com.android.billingclient), which no registry here serves.
// Like the real class it reads everything from the purchase JSON; getSku() and
// getDeveloperPayload() are the old (Billing 3) members the pelnemex code still calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String signature;
    private JSONObject json;
    private String originalJson;
    final String productType;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this(jsonPurchaseInfo, signature, BillingClient.ProductType.INAPP);
    }

    private Purchase(String jsonPurchaseInfo, String signature, String productType) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
        this.productType = productType;
    }

    /** A paid, unacknowledged purchase made by the stand-in store (only through the test hook). */
    static Purchase paid(String productType, String productId, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + BillingClient.newToken().substring(0, 13))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", BillingClient.newToken())
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "", productType);
            purchase.completeWith(productId, obfuscatedAccountId);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the product id and obfuscated account id still missing (from a launched flow). */
    void completeWith(String productId, String obfuscatedAccountId) {
        try {
            if (!json.has("productId") && productId != null) {
                json.put("productId", productId);
            }
            if (!json.has("obfuscatedAccountId") && obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The real Purchase never changes once built; here completeWith and acknowledge rewrite
        // the JSON that getOriginalJson returns.
        originalJson = json.toString();
    }

    void acknowledge() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        originalJson = json.toString();
    }

    /** JSON state 4 is pending; every other state is a completed purchase, as upstream. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        String orderId = json.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /** Upstream returns null when the JSON holds no obfuscated ids; the stand-in always answers. */
    public AccountIdentifiers getAccountIdentifiers() {
        String id = json.optString("obfuscatedAccountId");
        return new AccountIdentifiers(id.isEmpty() ? null : id);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
