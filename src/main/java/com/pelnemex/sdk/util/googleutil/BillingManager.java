/*
 * Each instance owns one Play Billing client that starts connecting as soon as it is built. The
 * setup response code is kept in connectionState, and an OK setup makes the listener hear
 * onSetupFinished, followed by a query of owned purchases. Purchases reach the listener through
 * its onPurchasesUpdated, both from that query and from the client's own purchase updates, always
 * after the signature filter in verified. The caller then queries sku details, launches the flow
 * with the server order id, and calls consumePurchase for each delivered purchase; endConnection
 * releases the client.
 */
package com.pelnemex.sdk.util.googleutil;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelnemex.sdk.mgr.GameCallBack;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Billing client for one payment: connects, reports owned purchases, queries sku
 * details, launches the purchase flow and consumes (or, for subscriptions, acknowledges) purchases.
 * When a public key is given, purchases whose signature does not verify against it are dropped.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Receives setup, purchase and consume outcomes; the purchase list it gets has already passed
     * the signature filter.
     */
    public interface BillingListener {
        void onSetupFinished();

        void onConsumeFinished(BillingResult billingResult, String purchaseToken);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final String base64PublicKey;
    private final BillingListener listener;
    private final BillingClient billingClient;
    /** Response code of the connection setup; -1 while not connected. */
    private int connectionState = -1;

    public BillingManager(Activity activity, String base64PublicKey, BillingListener listener) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
        this.listener = listener;
        // The manager itself is the purchase listener, so results of launchBillingFlow come back
        // to onPurchasesUpdated below; the client requires pending purchases to be enabled before
        // it builds.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Stored before the OK check, so getConnectionState also reports failed setup
                // codes while the client is ready.
                connectionState = billingResult.getResponseCode();
                if (connectionState == BillingClient.BillingResponseCode.OK) {
                    BillingManager.this.listener.onSetupFinished();
                    // Owned purchases are reported right after setup, so purchases not yet
                    // consumed reach the listener again.
                    queryPurchases();
                } else {
                    Logger.log(TAG, "setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Back to -1, the not-connected value.
                connectionState = -1;
            }
        });
    }

    /**
     * Owned in-app purchases and, where supported, subscriptions, reported together to the
     * listener.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, inapp) -> {
            // Shared by both nested callbacks; the subscription query runs inside the in-app
            // callback, so the listener gets one combined list in one call.
            final List<Purchase> all = new ArrayList<>();
            // A failed in-app query only leaves its part empty; the listener is still called.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && inapp != null) {
                all.addAll(inapp);
            }
            if (isSubscriptionSupported()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subResult, subs) -> {
                    if (subResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subs != null) {
                        all.addAll(subs);
                    }
                    listener.onPurchasesUpdated(verified(all));
                });
            } else {
                listener.onPurchasesUpdated(verified(all));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // New purchases from the flow are filtered and passed on; consuming them is left to the
        // listener.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(verified(purchases));
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned item is recovered by re-querying owned purchases, which reports it
            // through the same listener path.
            queryPurchases();
        } else {
            // Not paid: the payment ends as cancelled for the game.
            Logger.log(TAG, "purchase not completed: " + code + " " + billingResult.getDebugMessage());
            // Every other code, including a user cancel, reaches the game as a cancelled payment,
            // with the response code sent as text.
            GameCallBack callBack = SDKTool.getInstance().getmGameCallBack();
            if (callBack != null) {
                callBack.callBack(GameCallBack.SDK_TYPE_CANCEL_PAY, String.valueOf(code),
                        billingResult.getDebugMessage());
            }
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Starts the purchase of the sku; the server order id goes along as the obfuscated account id.
     */
    public void launchBillingFlow(SkuDetails skuDetails, String orderId) {
        // The order id travels with the purchase and comes back in the purchase's account
        // identifiers.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderId)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Consumes an in-app purchase or acknowledges a subscription; the listener hears the outcome
     * either way.
     */
    public void consumePurchase(final Purchase purchase, String orderId, boolean isSub) {
        // Read up front so the acknowledge callback can report the token.
        final String token = purchase.getPurchaseToken();
        Logger.log(TAG, "consume purchase of order " + orderId);
        if (isSub) {
            // An acknowledged subscription needs nothing more, so a built OK result is reported at
            // once without a store call.
            if (purchase.isAcknowledged()) {
                listener.onConsumeFinished(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK).build(), token);
                return;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
            // Subscriptions are acknowledged, not consumed, so they stay owned.
            billingClient.acknowledgePurchase(params, result -> listener.onConsumeFinished(result, token));
        } else {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            billingClient.consumeAsync(params, (result, purchaseToken) -> listener.onConsumeFinished(result, purchaseToken));
        }
    }

    public boolean isSubscriptionSupported() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public int getConnectionState() {
        // Returns -1 whenever the client is not ready, even when the last setup code was OK.
        return billingClient.isReady() ? connectionState : -1;
    }

    public void endConnection() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        connectionState = -1;
    }

    /**
     * With no public key, every purchase passes. With a key, only purchases whose original JSON
     * verifies against their signature are kept; the rest are logged and dropped, so the result
     * may be shorter than the input.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (TextUtils.isEmpty(base64PublicKey)
                    || verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                result.add(purchase);
            } else {
                Logger.log(TAG, "signature check failed, purchase skipped");
            }
        }
        return result;
    }

    /**
     * SHA1withRSA check of the purchase JSON against the app's Base64 X.509 public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        // Empty data or an empty signature fails without touching the key.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on every call; bad Base64, a bad key or bad signature bytes all
            // land in the catch and count as unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The JSON is checked as its UTF-8 bytes, which must match the signed bytes exactly.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.log(TAG, "signature check error: " + e.getMessage());
            return false;
        }
    }
}
