/*
 * Keeps one shared Play Billing client for two jobs: a repeating background sweep of in-app
 * purchases and a one-shot lookup of product details. The sweep, started by startQueryTimer,
 * connects the client when needed, lists owned in-app purchases and passes each to
 * handleNotifyOrder for receipt verification through GoogleUtil. It consumes a purchase only when
 * verification reports "success" and the purchase is PURCHASED. querySku stores the caller's goods
 * list in static fields and connects when needed. querySkuDetails then requests those ids, and
 * handleSkuDetailResult maps the results back to game goods ids for the listener.
 */
package com.misaza.global.third.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.misaza.global.R;
import com.misaza.global.bean.GoodsIdBean;
import com.misaza.global.bean.SkuDetailBean;
import com.misaza.global.listener.IResultListener;
import com.misaza.global.listener.ISkuDetailsListener;
import com.misaza.global.reflect.GoogleUtil;
import com.misaza.global.utils.Logger;
import com.misaza.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdGoogleUtil {
    private static final String TAG = "hgsdk.plugin." + ThirdGoogleUtil.class.getSimpleName();
    /**
     * Goods list from the latest querySku call; handleSkuDetailResult searches it to attach a game
     * goods id to each returned product id.
     */
    private static List<GoodsIdBean> mGameGoogleGoodsList;
    /**
     * Google product ids copied from the goods list in the same order; querySkuDetails sends
     * exactly these in its request.
     */
    private static String[] mGameGoodsArray;
    /**
     * The single sweep timer, or null when no sweep is running; stopQueryTimer cancels it and
     * clears this field.
     */
    private static Timer queryTimer = null;
    /**
     * Built lazily by whichever of startQueryTimer or querySku runs first, then reused by both
     * paths. Its purchases-updated listener is empty, so purchase data reaches this class only
     * through queryPurchasesAsync.
     */
    private static BillingClient billingClient = null;

    /**
     * Replaces any running sweep with a new Timer whose task runs at once and then every 600000 ms
     * (10 × 60 × 1000, ten minutes). Errors while scheduling are logged; errors inside a run are
     * caught and printed.
     */
    public static void startQueryTimer(Context context) {
        try {
            Log.d(TAG, "ThirdGoogleUtil...startQueryTimer");
            // Cancelling the old timer first means repeated calls leave one sweep, not several
            // tasks querying in parallel.
            stopQueryTimer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The catch keeps an exception from escaping run, which would otherwise end
                    // the Timer thread and stop every later sweep.
                    try {
                        Log.d(TAG, "ThirdGoogleUtil...startQueryTimer...TimerTask...run()");
                        // Built from the Context captured when the timer was started.
                        if (billingClient == null) {
                            billingClient = BillingClient.newBuilder(context)
                                    .setListener(new PurchasesUpdatedListener() {
                                        @Override
                                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                                        }
                                    }).enablePendingPurchases().build();
                        }

                        // When not connected, the purchase query runs only after setup finishes
                        // with OK; other codes are just logged, and the next tick calls
                        // startConnection again because isReady is still false.
                        if (!billingClient.isReady()) {
                            Logger.d("ThirdGoogleUtil...billing client not ready");
                            billingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingServiceDisconnected() {
                                    // A disconnect is only logged; reconnection is left to the
                                    // next timer run.
                                    Logger.d("ThirdGoogleUtil...onBillingServiceDisconnected");
                                }

                                @Override
                                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                    if (billingResult == null) {
                                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished... null billingResult");
                                    }

                                    Logger.d("ThirdGoogleUtil...onBillingSetupFinished");
                                    int responseCode = billingResult.getResponseCode();
                                    String debugMessage = billingResult.getDebugMessage();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        startQueryPurchase(context);
                                    } else {
                                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished,responseCode:" + responseCode + ",msg:" + debugMessage);
                                    }
                                }
                            });
                        } else {
                            Logger.d("ThirdGoogleUtil...ready");
                            // Already connected, so purchases are queried straight away.
                            startQueryPurchase(context);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            queryTimer = new Timer();
            queryTimer.schedule(timerTask, 0, 10 * 60 * 1000);
        } catch (Exception e) {
            Logger.d(TAG, "ThirdGoogleUtil exception:" + e.getMessage());
        }
    }

    /**
     * Needs billingClient to be built and ready. The query's billingResult is not inspected; only
     * the returned list is used. Each purchase is verified on its own, so three owned purchases
     * lead to three verify calls, each with its own consume decision.
     */
    private static void startQueryPurchase(Context context) {
        billingClient.queryPurchasesAsync("inapp", (billingResult, list) -> {
            Logger.d("ThirdGoogleUtil...lis.size:" + list.size());
            if (list.size() > 0) {
                for (Purchase purchase : list) {
                    // 回调通知
                    handleNotifyOrder(context, purchase, status -> {
                        // Both conditions must hold: a pending purchase, or one whose verification
                        // gives any other status, is left unconsumed and will be listed and sent
                        // again on the next sweep.
                        if (status.equals("success") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            doConsume(context, purchase);
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes by purchase token so that the same in-app item can be bought again. The outcome is
     * only logged; no caller is told.
     */
    private static void doConsume(Context context, Purchase purchase) {
        // 消耗
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Logger.d(TAG, "doConsume consumeAsync Billing responseCode:" + responseCode + ",msg:" + debugMessage);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // This reads the state of the Purchase captured before the consume call, not a
                // value returned by it.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + purchase.getPurchaseState());
                    Logger.d(TAG, "doConsume consumeAsync success");
                } else {
                    Logger.d(TAG, "doConsume consumeAsync failed");
                }
            } else {
                // Starts from a localized error string and replaces it with the Play debug message
                // when that is non-empty; either way it only goes to the log.
                String errMsg = context.getString(ResUtils.id(context, R.string.hg_str_recharge_gg_err_pay));
                if (!TextUtils.isEmpty(debugMessage)) {
                    errMsg = "consumeAsync failed:" + debugMessage;
                }
                Logger.d(TAG, "doConsume consumeAsync failed, errMsg:" + errMsg);
            }
        });
    }

    public static void handleNotifyOrder(Context context, Purchase purchase, IResultListener iResultListener) {
        Map<String, Object> resultMap = new HashMap<>();
        // 0 for PURCHASED and 1 for any other state; the value is only logged.
        int purchaseState = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 0 : 1;
        Log.d(TAG, "handleNotifyOrder...purchase.getPurchaseState:" + purchaseState);
        resultMap.put("status", 0);
        resultMap.put("signature", purchase.getSignature());
        resultMap.put("data", purchase.getOriginalJson());
        resultMap.put("amount", 0);
        resultMap.put("currency", "");
        resultMap.put("hgOrderNum", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        resultMap.put("orderId", purchase.getOrderId());
        GoogleUtil.verifyGoogleReceipts(context, resultMap, iResultListener);
    }

    /**
     * Does nothing when no timer exists. purge drops cancelled tasks from the queue and cancel
     * ends the timer thread; nulling the field lets startQueryTimer later create a fresh one.
     */
    public static void stopQueryTimer() {
        try {
            if (queryTimer != null) {
                Logger.d("ThirdGoogleUtil...stopQueryTimer");
                queryTimer.purge();
                queryTimer.cancel();
                queryTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener makes the call return silently, since there is nothing to report to. A null
     * activity or a null or empty goods list is reported through onFailed. Exceptions are printed
     * and logged without telling the listener.
     */
    public static void querySku(Activity activity, List<GoodsIdBean> gameGoogleGoodsList, final ISkuDetailsListener skuDetailsListener) {
        try {
            Logger.d(TAG, "ThirdGoogleUtil...querySku");
            if (skuDetailsListener == null) {
                Logger.d(TAG, "null skuDetailsListener");
                return;
            }
            if (activity == null) {
                Logger.d(TAG, "null activity");
                skuDetailsListener.onFailed("null activity");
                return;
            }
            if (gameGoogleGoodsList == null || gameGoogleGoodsList.size() <= 0) {
                Logger.d(TAG, "null gameGoogleGoodsList, or gameGoogleGoodsList's length is zero");
                skuDetailsListener.onFailed("null gameGoogleGoodsList, or gameGoogleGoodsList's length is zero");
                return;
            }
            // Ids are copied in list order, so goods with ids A and B give the array {"A", "B"}.
            // Both static fields are overwritten on every call, and results are matched against
            // whatever list was stored last.
            mGameGoodsArray = new String[gameGoogleGoodsList.size()];
            for (int i = 0; i < gameGoogleGoodsList.size(); i++) {
                mGameGoodsArray[i] = gameGoogleGoodsList.get(i).getGoogleGoodsId();
            }
            mGameGoogleGoodsList = gameGoogleGoodsList;
            // The activity is used only when no earlier call has built the client.
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(activity)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                            }
                        }).enablePendingPurchases().build();
            }

            // When not connected, details are requested only after setup reports OK; any other
            // code, a null result, or a disconnect reaches onFailed with the code and message.
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        skuDetailsListener.onFailed("querySku...onBillingServiceDisconnected");
                    }

                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult == null) {
                            skuDetailsListener.onFailed("onBillingSetupFinished...null billingResult");
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + ",msg:" + debugMessage);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // 查询商品
                            querySkuDetails(skuDetailsListener);
                        } else {
                            skuDetailsListener.onFailed("onBillingSetupFinished responseCode:" + responseCode + ",msg:" + debugMessage);
                        }
                    }
                });
            } else {
                //查询商品
                querySkuDetails(skuDetailsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("ex:" + e.getMessage());
        }
    }

    /**
     * Requests in-app details for the stored ids. The array is checked again because it is read
     * from shared static state rather than passed in. Exceptions here are only logged and the
     * listener gets no call.
     */
    private static void querySkuDetails(ISkuDetailsListener skuDetailsListener) {
        try {
            Logger.d(TAG, "querySkuDetails");
            if (mGameGoodsArray == null || mGameGoodsArray.length <= 0) {
                skuDetailsListener.onFailed("mGameGoodsArray's length is zero");
                return;
            }
            List<String> skuList = Arrays.asList(mGameGoodsArray);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();
            billingClient.querySkuDetailsAsync(params, (billingResult, list) -> handleSkuDetailResult(billingResult, list, skuDetailsListener));
        } catch (Exception e) {
            Logger.d(TAG, "querySkuDetails　Exception" + e.getMessage());
        }
    }

    /**
     * Turns one response code into listener calls. On OK, each returned SkuDetails becomes a
     * SkuDetailBean; ids unknown to Play are simply absent, so the result can be shorter than the
     * request. Every other code goes to onFailed with a label, the code and the debug message. A
     * null listener just skips these calls.
     */
    private static void handleSkuDetailResult(BillingResult billingResult, List<SkuDetails> list, ISkuDetailsListener skuDetailsListener) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "handleSkuDetailResult responseCode:" + responseCode + ",msg:" + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // OK with a null list counts as a failure, not as an empty success.
                if (list == null) {
                    Logger.d(TAG, "handleSkuDetailResult ok: null SkuDetails list");
                    if (skuDetailsListener != null) {
                        skuDetailsListener.onFailed("handleSkuDetailResult:null SkuDetails list");
                    }
                    break;
                }
                List<SkuDetailBean> details = new ArrayList<>();
                for (SkuDetails skuDetails : list) {
                    SkuDetailBean detail = new SkuDetailBean();
                    detail.setGoogleGoodsId(skuDetails.getSku());
                    detail.setPrice(skuDetails.getPrice());
                    detail.setCurrency(skuDetails.getPriceCurrencyCode());
                    // Price in micros from Play, so a price of 0.99 gives 990000.
                    detail.setAmount(skuDetails.getPriceAmountMicros());
                    detail.setTitle(skuDetails.getTitle());
                    detail.setDescription(skuDetails.getDescription());
                    detail.setType(skuDetails.getType());
                    // Linear search of the stored goods list; the first entry whose Google id
                    // matches wins. For example, stored (gg.coin10, 1001) and returned product
                    // gg.coin10 give game goods id 1001. With no match the game goods id is not
                    // set.
                    for (GoodsIdBean goodsIdBean : mGameGoogleGoodsList) {
                        if (detail.getGoogleGoodsId().equals(goodsIdBean.getGoogleGoodsId())) {
                            detail.setGameGoodsId(goodsIdBean.getGameGoodsId());
                            break;
                        }
                    }
                    details.add(detail);
                }
                if (skuDetailsListener != null) {
                    skuDetailsListener.onSuccess(details);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "handleSkuDetailResult USER_CANCELED:" + responseCode + " " + debugMessage);
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult USER_CANCELED:" + responseCode + " " + debugMessage);
                }
                break;
            // These six codes share one "ERROR" message prefix.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Logger.d(TAG, "handleSkuDetailResult ERROR: " + responseCode + " " + debugMessage);
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult ERROR:" + responseCode + " " + debugMessage);
                }
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult FEATURE_NOT_SUPPORTED:" + responseCode + " " + debugMessage);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult ITEM_ALREADY_OWNED:" + responseCode + " " + debugMessage);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult ITEM_NOT_OWNED:" + responseCode + " " + debugMessage);
                }
                break;
            // Any code not listed above is reported with a generic "failed" message.
            default:
                Logger.d(TAG, "handleSkuDetailResult failed, responseCode: " + responseCode + " " + debugMessage);
                if (skuDetailsListener != null) {
                    skuDetailsListener.onFailed("handleSkuDetailResult failed, responseCode:" + responseCode + " " + debugMessage);
                }
                break;
        }
    }
}
