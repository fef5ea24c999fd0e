// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves. It
// holds the union of the Billing 3/7/8 members the project calls. No store is reached: connecting
// succeeds, queries answer OK with the products asked for and no purchases, and a launched purchase
// flow ends as cancelled (unpaid). Only a test may queue a paid purchase, through
// queuePaidPurchaseForTest. Callbacks are posted to the main Looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases the "store" holds for this process: listed by queryPurchasesAsync until consumed. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    /** Paid purchases a test queued for the coming launchBillingFlow calls. */
    private static final List<Purchase> QUEUED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final boolean autoReconnect;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        listener = builder.listener;
        autoReconnect = builder.autoReconnect;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored.
        return new Builder();
    }

    /**
     * Test hook (src/main never calls it). With a null product id it makes the next
     * launchBillingFlow pay instead of being cancelled (the product and a null obfuscated account
     * id are taken from that flow); with a product id it is a purchase already made (say, before
     * the app died). Either way queryPurchasesAsync lists it, from when it is made until consumed.
     */
    public static Purchase queuePaidPurchaseForTest(String productType, String productId,
                                                    String obfuscatedAccountId) {
        String type = productType == null ? ProductType.INAPP : productType;
        Purchase purchase = Purchase.paid(type, productId, obfuscatedAccountId);
        synchronized (OWNED) {
            (productId == null ? QUEUED : OWNED).add(purchase);
        }
        return purchase;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here; the real client can report billing as unavailable.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Any feature counts as supported once connected; the real client answers per feature.
        return result(connected() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        BillingResult result = connectedResult();
        main.post(() -> responseListener.onProductDetailsResponse(result,
                new QueryProductDetailsResult(isOk(result) ? list : new ArrayList<>())));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(SkuDetails.of(sku, params.type));
        }
        BillingResult result = connectedResult();
        main.post(() -> responseListener.onSkuDetailsResponse(result, isOk(result) ? list : null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        BillingResult result = connectedResult();
        if (isOk(result)) {
            synchronized (OWNED) {
                for (Purchase purchase : OWNED) {
                    if (purchase.productType.equals(productType)) {
                        list.add(purchase);
                    }
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    /** Answers OK; the purchase flow then ends as cancelled unless a test queued a paid purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = connectedResult();
        if (!isOk(launched)) {
            return launched;
        }
        Purchase paid = null;
        synchronized (OWNED) {
            if (!QUEUED.isEmpty()) {
                paid = QUEUED.remove(0);
                paid.completeWith(params.productId(), params.obfuscatedAccountId);
                OWNED.add(paid);
            }
        }
        List<Purchase> purchases = paid == null ? null : new ArrayList<>(List.of(paid));
        BillingResult outcome = paid == null
                ? result(BillingResponseCode.USER_CANCELED, "User canceled.") : result(BillingResponseCode.OK, "");
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        }
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (OWNED) {
            // This consumes even when disconnected, although the answer is SERVICE_DISCONNECTED;
            // the real client consumes nothing then.
            OWNED.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        BillingResult result = connectedResult();
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledge();
                }
            }
        }
        BillingResult result = connectedResult();
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        BillingResult result = connectedResult();
        // The country is always US; the real client gives the user's country.
        main.post(() -> responseListener.onBillingConfigResponse(result, isOk(result) ? new BillingConfig("US") : null));
    }

    /** Like the real client, calls need a connection; enableAutoServiceReconnection reconnects on demand. */
    private boolean connected() {
        if (!ready && autoReconnect) {
            ready = true;
        }
        return ready;
    }

    private BillingResult connectedResult() {
        return connected() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    static String newToken() {
        return UUID.randomUUID().toString();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean autoReconnect;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            autoReconnect = true;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases; Play Billing throws for either.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
