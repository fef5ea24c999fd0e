/*
 * Runs one Google Play payment for a game order inside an Activity. googlePaySubmit stores the
 * order fields, asks the server for the Play product id and a subscription flag, and then builds a
 * fresh BillingManager. A purchase of that sku reported before the billing flow starts is consumed
 * first; after that, the product details are queried, their price is read and a server order is
 * created through GooglePayModel. The id of that order launches the billing flow, and the purchase
 * it produces is consumed and sent back for confirmation, with results returned through the
 * GooglePayCallBack methods. The flags queryPurchasesBeforePay and beforPay tell the shared
 * listener which of these stages it is in.
 */
package com.pelnemex.sdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.misaza.time.wallet.basiclib.http.HttpHelper;
import com.misaza.time.wallet.basiclib.util.CustomDialogUtils;
import com.misaza.time.wallet.heromvp.presenter.Presenter;
import com.pelnemex.sdk.R;
import com.pelnemex.sdk.contract.GooglePayContract.GooglePayPresenter2.GooglePayCallBack;
import com.pelnemex.sdk.http.JsonCallback;
import com.pelnemex.sdk.http.bean.GameOrderInfo;
import com.pelnemex.sdk.http.request.GoogleGetPayProductRequest;
import com.pelnemex.sdk.http.response.GetGoogleProductIdResponse;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.model.GooglePayModel;
import com.pelnemex.sdk.service.GooglePayService;
import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.ToastUtil;
import com.pelnemex.sdk.util.analytics.AnalyticsTracker;
import com.pelnemex.sdk.util.googleutil.BillingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements GooglePayCallBack, so the model's order and confirmation results come back through
 * the four callback methods below.
 */
public class GooglePayPresenter extends Presenter<Object> implements GooglePayCallBack {

    Activity mContext;
    /**
     * Pay type sent with every order request in querySkuDetail; nothing in this class changes it.
     */
    private String payType = "2";
    private static String TAG = GooglePayPresenter.class.getName();


    String roleId;
    String serverId;
    String timeOrderId;
    String gameName;
    String orderId;
    String amount;
    String roleName;
    String itemId;
    String itemName;
    String gameUserId;
    String orderAdditionalInfo;
    String serverCallBackUrl;

    /**
     * Registers itself as the model's callback, so getGooglePayOrderInfo and confirmGooglePayOrder
     * report back to this presenter; the dialog helper is bound to the same Activity.
     */
    public GooglePayPresenter(Activity context) {
        mContext = context;
        model = new GooglePayModel();
        model.addCallBack(this);
        customDialogUtils = new CustomDialogUtils(mContext);
    }

    /**
     * True while the listener is still in the check before payment; it is cleared just before
     * querySkuDetail runs, so a later consume counts as the real payment and is confirmed.
     */
    private boolean queryPurchasesBeforePay = true;
    /**
     * True until getGooglePayOrderSuccess launches the billing flow; together with
     * queryPurchasesBeforePay it decides whether an empty purchase update starts the product query
     * or only resets both flags.
     */
    private boolean beforPay = true;

    String base64EncodedPublicKey;

    /**
     * Set by handlerSuccess from the server's product data; it chooses SUBS or INAPP in
     * querySkuDetail and is passed to every consume.
     */
    private boolean isSub = false;

    /**
     * Called once per submission from handlerSuccess; it resets both flags and ends any earlier
     * connection before building a new BillingManager, so only the newest listener drives the
     * flow.
     */
    private void initGooglePay() {
        queryPurchasesBeforePay = true;
        beforPay = true;
        base64EncodedPublicKey = SDKTool.getInstance().getMconfig().getBase64EncodedPublicKey();
        Logger.log(TAG, base64EncodedPublicKey + "-d");
        if (mBillingManager != null) {
            mBillingManager.endConnection();
        }
        mBillingManager = new BillingManager(this.mContext, base64EncodedPublicKey, new BillingManager.BillingListener() {
            @Override
            public void onSetupFinished() {
                Logger.log(TAG, "Billing Client Setup Finish");
                queryPurchasesBeforePay = true;
            }

            @Override
            public void onConsumeFinished(BillingResult billingResult, String purchaseToken) {

                if (billingResult.getResponseCode() == 7) {
                    // 7 用户已订阅过该商品
                    customDialogUtils.dismissLoadingDialog();
                    ToastUtil.showToast(R.string.repeat_subscription, 0);
                } else {

                    // Every code other than 7 reaches this point, so a failed consume still moves
                    // the flow on. If the flag is still set, this consume cleared an earlier
                    // purchase and the product query comes next; once the flag is cleared, it was
                    // the new payment.
                    if (queryPurchasesBeforePay) {
                        queryPurchasesBeforePay = false;
                        Logger.log(TAG, "111");
                        querySkuDetail(sku);
                    } else {
                        // After the payment consume, the connection is ended and the stored
                        // purchase is sent for server confirmation; both flags then go back to
                        // true for the next submission.
                        mBillingManager.endConnection();
                        Logger.log(TAG, "onConsumeFinished === ");
                        customDialogUtils.showLoadingDialog(R.string.recharge_wait, false);
                        //发送神验信息
                        model.confirmGooglePayOrder(timeOrderId, purchase.getOriginalJson(), purchase.getSignature(), gameName, String.valueOf(roleId), roleName);

                        Logger.log("aaa", "purchase.getOriginalJson() === " + purchase.getOriginalJson());
                        Logger.log("aaa", "purchase.getSignature() === " + purchase.getSignature());
                        Logger.log("aaa", "gameName === " + gameName);
                        Logger.log("aaa", "roleId === " + roleId);
                        Logger.log("aaa", "roleName === " + roleName);
                        Logger.log("aaa", "timeOrderId === " + timeOrderId);
                        queryPurchasesBeforePay = true;
                        beforPay = true;
                    }
                }


            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.log(TAG, "onPurchasesUpdated === ");
                // Keeps the last purchase whose sku matches; if none matches, purchase keeps its
                // previous value, which is null after a confirmation succeeds or is handed to the
                // service.
                for (Purchase purc : purchases) {
                    if (purc.getSku().equals(sku)) {
                        purchase = purc;
                    }
                }
                // A matched purchase is consumed whether or not the flow has been launched;
                // onConsumeFinished then uses queryPurchasesBeforePay to tell the two cases apart.
                if (purchase != null) {
                    if (beforPay) {
                        mBillingManager.consumePurchase(purchase, timeOrderId, isSub);
                    } else {
                        mBillingManager.consumePurchase(purchase, timeOrderId, isSub);
                    }
                } else {
                    // With no purchase during the pre-payment check, this starts the product query
                    // once and clears the flag so it can't repeat; after the flow, or on a second
                    // empty update, both flags are reset.
                    if (queryPurchasesBeforePay && beforPay) {
                        queryPurchasesBeforePay = false;
                        Logger.log(TAG, "222");
                        querySkuDetail(sku);
                    } else {
                        queryPurchasesBeforePay = true;
                        beforPay = true;
                    }

                }
            }
        });
    }


    /**
     * Entry point: an empty callback url becomes "" and an empty server id becomes the configured
     * one, and the loading dialog stays up while the product id is fetched; the 30-second
     * dismissal timer starts straight away.
     */
    public void googlePaySubmit(String itemId, String itemName, String roleId, String amount, final String orderId, String roleName, String gameName, String serverId, String orderAdditionalInfo, String gameUserId, String serverCallBackUrl) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.roleId = roleId;
        this.amount = amount;
        this.orderId = orderId;
        this.roleName = roleName;
        this.gameName = gameName;
        this.serverId = serverId;
        this.orderAdditionalInfo = orderAdditionalInfo;
        this.gameUserId = gameUserId;
        this.serverCallBackUrl = serverCallBackUrl;
        if (TextUtils.isEmpty(serverCallBackUrl)) {
            this.serverCallBackUrl = "";
        }
        if (TextUtils.isEmpty(serverId)) {
            this.serverId = SDKTool.getInstance().getMconfig().getmServerId();
        }
        customDialogUtils.showLoadingDialog(R.string.recharge_wait, false);
        getGoodsName(itemId);

        cancelDialogDelay();

        AnalyticsTracker.getInstance().trackEvent("GooglePay", "recharge_pay");

    }


    /**
     * Holds only details whose sku equals the requested one; element 0 is what the billing flow
     * launches and what prices are read from.
     */
    private ArrayList<SkuDetails> mSkuDetails = new ArrayList<>();

    /**
     * For a subscription on a client without subscription support, the dialog is dismissed and
     * nothing further happens.
     */
    private void querySkuDetail(final String skuId) {

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        final String skuType;

        if (isSub) {
            if (!mBillingManager.isSubscriptionSupported()) {
                Logger.log(TAG, "不支持订阅");
                customDialogUtils.dismissLoadingDialog();
                return;
            }
            skuType = BillingClient.SkuType.SUBS;
        } else {
            skuType = BillingClient.SkuType.INAPP;
        }

        mBillingManager.querySkuDetailsAsync(skuType, skuList,
                new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();

                        // A non-OK code is only logged, which leaves the loading dialog to the
                        // timer from cancelDialogDelay.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            Logger.log(TAG, "Unsuccessful query for  Error code: " + responseCode);
                        } else {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                mSkuDetails.clear();
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuId.equals(skuDetails.getSku())) {
                                        mSkuDetails.add(skuDetails);
                                    }
                                }

                                // The list can be non-empty yet hold no matching sku; the flow
                                // then stops with a toast and isDialogShow set to false.
                                if (mSkuDetails.size() == 0) {
                                    ToastUtil.showToast("商品为空", 0);
                                    customDialogUtils.dismissLoadingDialog();
                                    isDialogShow = false;

                                } else {
                                    SkuDetails p = mSkuDetails.get(0);
                                    Logger.log(TAG, "p.toString()" + p.toString());
                                    // Known from here on: GooglePayService reports them if it has to confirm.
                                    price = replaceCommaForGoogle(String.valueOf(p.getPriceAmountMicros()), p.getPrice());
                                    priceCurrencyCode = p.getPriceCurrencyCode();
                                    // Creates the server order from the first matching details
                                    // plus the stored order fields; the reply arrives in
                                    // getGooglePayOrderSuccess or getGooglePayOrderFail.
                                    GameOrderInfo gameOrderInstance = GameOrderInfo.getGoogleGameOrderInstance(p,
                                            itemId, itemName, roleId, amount, orderId, serverId, orderAdditionalInfo, serverCallBackUrl);
                                    model.getGooglePayOrderInfo(gameOrderInstance, p.getOriginalJson(), gameName, String.valueOf(roleId), roleName, payType, gameUserId);
                                }
                            } else {
                                Logger.log(TAG, "商品为空");
                                ToastUtil.showToast("未查询到此商品", 0);
                                customDialogUtils.dismissLoadingDialog();
                            }
                        }

                    }
                }
        );

    }


    @Override
    public void getGooglePayOrderSuccess(String timeOrder) {
        timeOrderId = timeOrder;
        Logger.log("aaa", "timeOrder === " + timeOrder);
        customDialogUtils.dismissLoadingDialog();
        isDialogShow = false;
        if (mBillingManager == null) return;
        int responseCode = mBillingManager.getConnectionState();
        if (responseCode > -1) {
            if (mSkuDetails != null && mSkuDetails.size() > 0) {
                mBillingManager.launchBillingFlow(mSkuDetails.get(0), timeOrder);
                beforPay = false;
            }
        }
    }

    /**
     * Accepts a purchase only when its developer payload is non-empty and equals the server order
     * id stored in getGooglePayOrderSuccess.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return !TextUtils.isEmpty(payload) && timeOrderId.equals(payload);
    }


    /**
     * Ends the current billing connection, if one has been built.
     */
    public void destroyInstance() {
        if (mBillingManager != null) {
            mBillingManager.endConnection();
        }
    }


    public void onActivityResult(Intent data) {
    }


    @Override
    public void getGooglePayOrderFail(int errCode, String errDesc) {
        Logger.log(TAG, "errCode+" + errCode + ",errDesc+" + errDesc);
        ToastUtil.showToast("errCode+" + errCode + ",errDesc+" + errDesc, 0);
        customDialogUtils.dismissLoadingDialog();
        isDialogShow = false;

    }


    @Override
    public void getGoogleConfirmOrderSuccess(int result) {
        Logger.log("aaa", "getGoogleConfirmOrderSuccess result==" + result);
        customDialogUtils.dismissLoadingDialog();
        if (result == 1) {
            ToastUtil.showToast(R.string.recharge_successful, 0);
            SkuDetails p = mSkuDetails.get(0);
            price = replaceCommaForGoogle(String.valueOf(p.getPriceAmountMicros()), p.getPrice());
            priceCurrencyCode = p.getPriceCurrencyCode();
            SDKTool.getInstance().getmGameCallBack().callBack(2, "1", priceCurrencyCode, price);
            refresh();
            if (SDKTool.getInstance().getMconfig().isJinLiu()) {
                Logger.log("aaa", "isJinLiu==");
                mContext.finish();
            }
        }
        purchase = null;

    }


    /**
     * Decimal price and currency code of the current product, set in querySkuDetail and again on
     * confirmation success; they go to the game callback and to GooglePayService.
     */
    String priceCurrencyCode;
    String price;


    /**
     * 将微单位价格换算为小数价格，为空时返回格式化价格
     */
    private String replaceCommaForGoogle(String micro, String price) {
        // For example, micro "990000" gives 0.9900 and "12345678" gives 12.3457 (four decimals,
        // rounded half up). The formatted price is returned only when micro is empty, which can't
        // happen at the shown call sites because they pass String.valueOf of a long.
        String result = price;
        if (!TextUtils.isEmpty(micro)) {
            BigDecimal p = new BigDecimal(micro).divide(new BigDecimal(1000000), 4, BigDecimal.ROUND_HALF_UP);
            result = p.toString();
        }
        return result;

    }


    /**
     * Asks the server for the Play product that matches the game's item id; a successful response
     * goes to handlerSuccess, and a failed response or a network error goes to handlerFail with
     * its message.
     */
    private void getGoodsName(String itemId) {
        HttpHelper.getInstance().newCall(new GoogleGetPayProductRequest(itemId)).enqueue(new JsonCallback(GetGoogleProductIdResponse.class) {
            @Override
            public void onSuccess(Object data, Response response, Call call) {
                GetGoogleProductIdResponse resp = (GetGoogleProductIdResponse) data;
                handleResponse(resp, response, call);
            }

            public void handleResponse(GetGoogleProductIdResponse resp, Response response, Call call) {
                if (resp.isSuccess()) {
                    GooglePayPresenter.this.handlerSuccess(resp);
                } else {
                    GooglePayPresenter.this.handlerFail(resp.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e, Call call) {
                GooglePayPresenter.this.handlerFail(e.getMessage());
            }
        });
    }

    /**
     * Shows the message as a short toast and dismisses the loading dialog; isDialogShow keeps its
     * current value.
     */
    private void handlerFail(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
        customDialogUtils.dismissLoadingDialog();
    }

    /**
     * isSub is true only for the string "1", so null or any other value means a one-time product;
     * the billing client is then rebuilt for this sku.
     */
    private void handlerSuccess(GetGoogleProductIdResponse resp) {
        sku = resp.getData().getChannelProduct().getChannelProductId();
        String isSub1 = resp.getData().getChannelProduct().getIsSub();
        if (isSub1 != null && isSub1.equals("1")) {
            isSub = true;
        } else {
            isSub = false;
        }
        Logger.log(TAG, "sku === " + sku);
        Logger.log(TAG, "isSub === " + resp.getData().getChannelProduct().getIsSub());
        initGooglePay();
    }


    /**
     * Play product id from the server; onPurchasesUpdated matches purchases against it and
     * querySkuDetail queries it.
     */
    private String sku = null;


    //计时取消dialog
    boolean isDialogShow = true;
    /**
     * Counts confirmation failures and is not reset anywhere in this class, so the count carries
     * across every order this presenter confirms.
     */
    int payFailCount = 0;

    /**
     * Each call starts a new Timer whose task runs once on the Timer's own thread after 30000 ms;
     * it dismisses the dialog only if isDialogShow is still true, then sets it back to true for
     * the next order.
     */
    private void cancelDialogDelay() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (customDialogUtils != null && isDialogShow) {
                    customDialogUtils.dismissLoadingDialog();
                    Logger.log(TAG, "CANCLE Dialog");
                }
                isDialogShow = true;
            }
        }, 30000);

    }


    @Override
    public void getGoogleConfirmOrderFail(int result, String message) {
        Logger.log(TAG, "PAY--errCode+" + result + ",errDesc+" + message);

        try {
            customDialogUtils.dismissLoadingDialog();
            // The confirmation is resent on each of the first three failures; the fourth hands the
            // data to GooglePayService instead, so one failure never does both.
            // After that, purchase is null, and any later failure falls into the catch.
            if (payFailCount < 3) {
                model.confirmGooglePayOrder(timeOrderId, purchase.getOriginalJson(), purchase.getSignature(), gameName, String.valueOf(roleId), roleName);
            }
            // As a worked count, failures one to three resend while payFailCount reads 0, 1 and 2;
            // the fourth failure reads 3, skips the resend and raises the count to 4.
            payFailCount++;
            if (payFailCount > 3) {
                // The service receives everything it needs to confirm later: the order id, the
                // purchase json and signature, the role data, the price and the currency code.
                Intent intent = new Intent(mContext, GooglePayService.class);
                intent.putExtra("timeOrderId", timeOrderId);
                intent.putExtra("originalJson", purchase.getOriginalJson());
                intent.putExtra("signature", purchase.getSignature());
                intent.putExtra("gameName", gameName);
                intent.putExtra("roleId", roleId);
                intent.putExtra("roleName", roleName);
                intent.putExtra("price", price);
                intent.putExtra("priceCurrencyCode", priceCurrencyCode);
                mContext.startService(intent);
                purchase = null;
            }

        } catch (Exception e) {
            Logger.log(TAG, "GoogleConfirmOrderFail");
        }
    }

    GooglePayModel model;
    CustomDialogUtils customDialogUtils;
    BillingManager mBillingManager;

    /**
     * The purchase matched in onPurchasesUpdated; its json and signature are what
     * confirmGooglePayOrder sends, both after the consume and on each retry.
     */
    Purchase purchase;

    private void refresh() {
    }
}
