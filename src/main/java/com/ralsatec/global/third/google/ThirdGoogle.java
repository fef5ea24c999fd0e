/*
 * Runs Google sign-in through Credential Manager and the Google Play Billing purchase flow, and
 * reports each outcome to the login or pay listener. Login goes from login to loginExecutor, then
 * to a background getCredentialAsync callback, and then to handleSignIn on the main thread.
 * Payment goes from pay to startSetup and onBillingSetupFinished. That leads to querySkuDetails,
 * onProductSkuResponseV2 and launchBillingFlow, and the purchase result comes back in
 * onPurchasesUpdated. From there processPurchases and notifyOrder verify with the server, then
 * consume or acknowledge and call paySucceed or payFailed. The billing client, the current order,
 * the listeners, the throttle timestamps and the amount, currency and status fields are shared by
 * every step, so one instance handles one order at a time.
 */
package com.ralsatec.global.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.domain.GooglePlayOrder;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IGoogleOrderListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three billing listener interfaces itself, so one object receives purchase
 * updates, the setup result of the connection started by startSetup, and the results of
 * queryPurchasesAsync.
 */
public class ThirdGoogle extends BaseThird implements PurchasesUpdatedListener,
        BillingClientStateListener,
        PurchasesResponseListener {
    public static final int DEFAULT_CODE = 0;
    private static final int ACCOUNT_REQUEST_CODE = 1004;
    private static final String TAG = "hgsdk." + ThirdGoogle.class.getSimpleName();
    /**
     * Created lazily by startSetup or queryPurchases, whichever runs first, with this object as
     * the purchase listener, and closed by onDestroy when it is ready.
     */
    private BillingClient billingClient;
    /**
     * Minimum gap between two queryPurchases runs, measured from lastQueryPurchasesTimestamp: a
     * call at t=0 runs, one at t=4,000 ms returns early, and one at t=10,000 ms runs again.
     */
    private static final long DEFAULT_INTERVAL = 10 * 1000L;
    private long lastQueryPurchasesTimestamp;
    /**
     * onPurchasesUpdated drops any call that arrives less than 1,000 ms after the last call it
     * accepted.
     */
    private static final long ON_PURCHASE_UPDATE_INTERVAL = 1 * 1000L;

    /**
     * Starts at 0, so the first onPurchasesUpdated call passes, because the current time minus 0
     * is far above 1,000 ms.
     */
    private long lastOnPurchaseUpdateTimestamp;

    /**
     * Both values are compared with OrderResult.getSubscribe() and passed to notifyOrder as its
     * code: 0 picks INAPP queries and consuming, 1 picks SUBS queries and acknowledging.
     */
    private static final int PAY_TYPE_IN_APP = 0;//充值
    private static final int PAY_TYPE_SUBS = 1;//订阅
    /**
     * Status copied into every PayResult this class builds; it starts at 1, and doAcknowledge sets
     * it to 0 when a subscription purchase is PURCHASED.
     */
    private int mPurchaseState = 1;//购买状态
    /**
     * doConsume and doAcknowledge copy these from mOrderResult before their async Google call, so
     * the later callback can build the PayResult from them; notifyServerConsumed uses its own
     * local copies instead.
     */
    private double amount = 0;
    private String currency= "" ;
    //接口
    private OnPayListener mOnPayListener; //支付回调接口
    private OnLoginListener mOnLoginListener; //登录回调接口
    /**
     * Set by pay and read by most billing steps; it can be null when purchases are processed
     * before any pay call, in which case processPurchases treats them as in-app and
     * queryPurchasesAsync queries INAPP only.
     */
    private OrderResult mOrderResult; //订单信息

    /**
     * Only hands the activity to BaseThird; the billing client is created later, on the first pay
     * or queryPurchases call.
     */
    public ThirdGoogle(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.GOOGLE;
    }

    /**
     * Ignores params; the web client id is read from manifest metadata each time a credential
     * option is built.
     */
    @Override
    public void init(Map<String, Object> params) {
        Logger.d(TAG, "init");
    }

    /**
     * Keeps the listener for handleSignIn and the cancel paths, then requests the Sign in with
     * Google option; a missing client id turns that option into null, and loginExecutor then fails
     * at once.
     */
    @Override
    public void login(OnLoginListener onLoginListener) {
        Logger.d(TAG, "login");
        mOnLoginListener = onLoginListener;
        DataAnalyzeUtils.track(mActivity, "g_l_google_login_start");
        loginExecutor(getSignInWithGoogleOption(), GoogleLoginStage.AUTHORIZED_ACCOUNTS);
    }

    private enum GoogleLoginStage {
        AUTHORIZED_ACCOUNTS,
        ALL_DEVICE_ACCOUNTS,
        EXPLICIT_SIGN_IN;
    }

    /**
     * Reads the web client id from manifest metadata and returns null when it is empty, which
     * loginExecutor reports as a config failure. The nonce is the Base64 of the id's bytes with
     * NO_WRAP, so there are no line breaks and the value is the same on every call.
     */
    private GetSignInWithGoogleOption getSignInWithGoogleOption() {
        String serverId = CommonUtils.getMetaData(mActivity, "com.google.hr.services.web.client.id");
        if (TextUtils.isEmpty(serverId)) {
            Logger.d(TAG, "googleAuthInit...client id is empty, return");
            return null;
        }
        GetSignInWithGoogleOption.Builder builder = new GetSignInWithGoogleOption.Builder(serverId);
        builder.setNonce(Base64.encodeToString(serverId.getBytes(), Base64.NO_WRAP));
        return builder.build();
    }

    /**
     * Builds a Google ID option with the same client id and nonce rules as
     * getSignInWithGoogleOption, returning null on an empty id; the two flags choose between
     * authorized accounts only and auto-selecting an account.
     */
    private GetGoogleIdOption getGoogleIdOption(boolean filterByAuthorizedAccounts, boolean autoSelectEnabled) {
        String serverId = CommonUtils.getMetaData(mActivity, "com.google.hr.services.web.client.id");

        if (TextUtils.isEmpty(serverId))
        {
            Logger.d(TAG,"googleAuthInit...client id is empty, return");
            return null;
        }

        GetGoogleIdOption.Builder builder = new GetGoogleIdOption.Builder();
        builder.setServerClientId(serverId);
        builder.setFilterByAuthorizedAccounts(filterByAuthorizedAccounts);//设置用户授权的帐号，控制弹出登录框（true)还是授权框(false)
        builder.setAutoSelectEnabled(autoSelectEnabled);//自动选择用于登录的帐号
        builder.setNonce(Base64.encodeToString(serverId.getBytes(), Base64.NO_WRAP));//设置随机数(nonce)
        return builder.build();
    }


    /**
     * Hops to the main thread because getCredentialAsync delivers on its background executor. Each
     * path ends in at most one listener call: success only for a Google ID token credential with a
     * non-empty token that does not start with "error -", and failure otherwise.
     */
    private void handleSignIn(@Nullable GetCredentialResponse result) {
        CommonUtils.runOnMainThread(mActivity, new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "google..result..handleSignIn");
                // Without a listener the result is dropped and nothing else reports it.
                if (mOnLoginListener == null) {
                    Logger.d(TAG, "google..result..handleSignIn..mOnLoginListener..null");
                    return;
                }


                if (result == null) {
                    Logger.d(TAG, "google..result..handleSignIn..null");
                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"result is null"});
                    mOnLoginListener.onLoginFailed(getChannel(), ErrorCode.LOGIN_GOOGLE_TOKEN_EMPTY.getCodeAndMessage());
                    return;
                }

                Credential credential = result.getCredential();
                // Google ID tokens arrive as a CustomCredential tagged with a type string; a
                // custom credential of another type fails with the "credential1" message, and any
                // non-custom credential fails with "credential2".
                if (credential instanceof CustomCredential) {
                    Logger.d(TAG, "google..result..handleSignIn..CustomCredential");
                    if (credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                        try {
                            // createFrom parses the credential's data Bundle; a malformed bundle
                            // throws, and the catch below reports it as an invalid token response.
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                            String idToken = googleIdTokenCredential.getIdToken();
                            String displayName = googleIdTokenCredential.getDisplayName();
                            String id = googleIdTokenCredential.getId();

                            Logger.d(TAG, "google..result..handleSignIn..CustomCredential..name:" + displayName + ",id:" + id);
                            if (TextUtils.isEmpty(idToken)) {
                                DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"token is null"});
                                mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, ErrorCode.LOGIN_GOOGLE_TOKEN_EMPTY.getCodeAndMessage());
                                return;
                            }
                            // A token that starts with "error -" is reported as a failure; its
                            // text is passed on unless it contains "Autorization", in which case
                            // an empty message is sent.
                            if (idToken.startsWith("error -")) {
                                DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"token is error"});
                                mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, idToken.contains("Autorization") ? "" : idToken);
                            } else {
                                DataAnalyzeUtils.track(mActivity, "g_l_google_login_success");
                                LoginResult loginResult = new LoginResult(getChannel());
                                loginResult.setAccessToken(idToken);
                                loginResult.setUsername(displayName);
                                // The email field receives getId() of the credential, and every
                                // successful login carries the extra "new" set to "1".
                                loginResult.setEmail(id);
                                loginResult.putExtra("new", "1");
                                mOnLoginListener.onLoginSucceed(getChannel(), loginResult);
                            }

                        } catch (Throwable e) {
                            DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"Received an invalid google id token response：" + e.getMessage()});
                            Logger.d(TAG, "Received an invalid google id token response：" + e.getMessage());
                            mOnLoginListener.onLoginFailed(getChannel(), "Received an invalid google id token response");
                        }
                    } else {

                        DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"Unexpected type of credential1:" + credential.getType()});
                        Logger.d(TAG, "Unexpected type of credential1:" + credential.getType());
                        mOnLoginListener.onLoginFailed(getChannel(), "Unexpected type of credential1:" + credential.getType());
                    }
                } else {
                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"Unexpected type of credential2:" + credential.getType()});
                    Logger.d(TAG, "Unexpected type of credential2:" + credential.getType());
                    mOnLoginListener.onLoginFailed(getChannel(), "Unexpected type of credential2:" + credential.getType());
                }
            }
        });

    }

    /**
     * Wraps the single option in a request; the request has no other settings.
     */
    private GetCredentialRequest createCredentialRequest(CredentialOption option) {
        GetCredentialRequest.Builder builder = new GetCredentialRequest.Builder();
        builder.addCredentialOption(option);
        return builder.build();
    }

    /**
     * A null option means the client id metadata was empty, so the login fails before Credential
     * Manager is touched. The manager is created from the application context, while the activity
     * is passed to getCredentialAsync because it hosts the account picker.
     */
    private void loginExecutor(CredentialOption option, GoogleLoginStage stage) {
        if (option == null) {
            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginFailed(getChannel(), "google server id is empty.check config..");
            }
            return;
        }

        GetCredentialRequest crendentialRequest = createCredentialRequest(option);

        CredentialManager credentialManager = CredentialManager.create(mActivity.getApplicationContext());
        // If this signal is cancelled, the login is reported to the listener as cancelled rather
        // than failed.
        CancellationSignal signal = new CancellationSignal();
        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Logger.d(TAG, "google...login...onCancel");
                if (mOnLoginListener != null) {
                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_cancel");
                    mOnLoginListener.onLoginCancel(getChannel());
                }
            }
        });

        // A new single-thread executor is created for each login; both callbacks run on it, which
        // is why handleSignIn and onError post their work to the main thread.
        credentialManager.getCredentialAsync(mActivity, crendentialRequest, signal, Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        handleSignIn(response);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Logger.d(TAG, "google...login...onError:");
                        CommonUtils.runOnMainThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                if (e == null) {
                                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{"error is null"});
                                    if (mOnLoginListener != null)
                                        mOnLoginListener.onLoginFailed(getChannel(), "Login..onError: unknown err");
                                    return;
                                }
                                // A cancellation exception, raised for example when the user
                                // dismisses the picker, is reported through onLoginCancel; every
                                // other exception becomes onLoginFailed with its message.
                                if (e instanceof GetCredentialCancellationException) {
                                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_cancel");
                                    if (mOnLoginListener != null)
                                        mOnLoginListener.onLoginCancel(getChannel());
                                } else {
                                    DataAnalyzeUtils.track(mActivity, "g_l_google_login_err", new String[]{"message"}, new String[]{e.getMessage()});
                                    if (mOnLoginListener != null)
                                        mOnLoginListener.onLoginFailed(getChannel(), e.getMessage());
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Always false, so callers get no reusable Google session from this channel.
     */
    @Override
    public boolean isSessionValid() {
        return false;
    }

    private void processPurchases(@Nullable List<Purchase> purchases) {
        Logger.d(TAG, "processPurchases");
        if (purchases != null && !purchases.isEmpty()) {
            Logger.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");

            for (final Purchase purchase : purchases) {
                Logger.d(TAG, "processPurchases...for");
                // requireNonNull throws NullPointerException when the account identifiers are
                // null. Purchases launched by onProductSkuResponseV2 carry
                // mOrderResult.getHgOrderNum() here, so one with no id cannot be matched to an
                // order.
                if (TextUtils.isEmpty(Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId())) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("origin_json", purchase.getOriginalJson());
                        jsonObject.put("order_id", purchase.getOrderId());
                        jsonObject.put("purchase_token", purchase.getPurchaseToken());
                        jsonObject.put("type", "subscribe");
                    } catch (JSONException ignore) {

                    }

                    DataAnalyzeUtils.track(mActivity, "query_end_no_hg_order_num", jsonObject);
                    continue;
                }

                // Without a current order, for example after queryPurchases ran before any pay
                // call, the purchase is treated as in-app and will be consumed.
                if (mOrderResult == null) {
                    Logger.d(TAG, "processPurchases...for, null mOrderResult");
                    notifyOrder(purchase, PAY_TYPE_IN_APP);
                } else {
                    notifyOrder(purchase, mOrderResult.getSubscribe());
                }
            }
        } else {
            Logger.d(TAG, "processPurchases: with no purchases");
            payFailed("processPurchases: with no purchases");
        }

    }

    /**
     * 给服务器通知支付成功
     *
     * @param purchase
     * @param code     0表示充值，1表示订阅
     */
    private void notifyOrder(Purchase purchase, int code) {
        // Only PURCHASED purchases are sent to the server. PENDING and any other state are tracked
        // and reported through payFailed with the numeric state.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Records a client-side ticket before server verification; a matching server-side
            // ticket is recorded in onRet with "1" for success or "0" for failure.
            DataAnalyzeUtils.getTicketFromSDK(mActivity, purchase.getOrderId(), purchase.getOriginalJson(), mOrderResult, null, "Google Pay");

            // The server verifies the purchase asynchronously; onRet receives "success" or another
            // string, which is then treated as a verification failure.
            ThirdGoogleUtil.handleNotifyOrder(mActivity, purchase, new IGoogleOrderListener() {
                @Override
                public void onRet(String ret, GooglePlayOrder googlePlayOrder) {
                    if (ret.equals("success")) {
                        DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google Pay", "1", ret);

                        // When the server reports that it consumed the purchase itself, the client
                        // skips consuming and acknowledging and reports success straight away.
                        if (googlePlayOrder != null && googlePlayOrder.isConsumeByServer()) {
                            notifyServerConsumed(purchase);
                            return;
                        }

                        // The code picks the final step: 0 consumes and 1 acknowledges. Any other
                        // value ends here with no listener call.
                        if (code == PAY_TYPE_IN_APP) {//充值:消耗
                            doConsume(purchase);
                        } else if (code == PAY_TYPE_SUBS) {//订阅,服务端验证通过后，客户端需要对订阅进行确认
                            doAcknowledge(purchase);
                        }
                    } else {
                        DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google Pay", "0", ret);
                        payFailed("verify receipt fail");
                    }
                }
            });
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase still needs user action, so the order is reported as failed for
            // now and the purchase details are tracked.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("origin_json", purchase.getOriginalJson());
                jsonObject.put("order_id", purchase.getOrderId());
                jsonObject.put("purchase_token", purchase.getPurchaseToken());
            } catch (JSONException ignore) {
            }
            DataAnalyzeUtils.track(mActivity, "google_purchase_status_pending", jsonObject);
            Logger.d("支付状态是等待...");
            payFailed("purchase status pending:" + purchase.getPurchaseState());
        } else {
            Logger.d("支付状态异常，回调失败状态:" + purchase.getPurchaseState());
            Logger.d("支付状态异常，回调失败原始数据:" + purchase.getOriginalJson());
            payFailed("payment status fail:" + purchase.getPurchaseState());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("origin_json", purchase.getOriginalJson());
                jsonObject.put("order_id", purchase.getOrderId());
                jsonObject.put("purchase_token", purchase.getPurchaseToken());
            } catch (JSONException ignore) {

            }

            DataAnalyzeUtils.track(mActivity, "google_purchase_status_failed", jsonObject);
        }
    }

    /**
     * 给服务器通知商品在服务端消耗
     *
     * @param purchase
     */
    private void notifyServerConsumed(Purchase purchase) {
        // Runs on the main thread and builds the PayResult from the current order's amount and
        // currency, which fall back to 0 and "" when there is no order, plus the current
        // mPurchaseState; Google billing is not called.
        CommonUtils.runOnMainThread(mActivity, () -> {
            Logger.d(TAG, "notifyServerConsumed start");
            double amount = 0;
            if (mOrderResult != null) {
                amount = mOrderResult.getAmount();
            }

            String currency = "";
            if (mOrderResult != null) {
                currency = mOrderResult.getCurrency();
            }

            PayResult payResult = new PayResult();
            payResult.setStatus(mPurchaseState)
                    .setOrderId(purchase.getOrderId())
                    .setSignature(purchase.getSignature())
                    .setData(purchase.getOriginalJson())
                    .setAmount(amount)
                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                    .setCurrency(currency);

            Logger.d("notifyServerConsumed end");

            paySucceed(payResult);
        });
    }

    private NotifyOrderFailPurchase createGlobalPurchase(Purchase purchase) {
        NotifyOrderFailPurchase globalPurchase = new NotifyOrderFailPurchase();
        globalPurchase.setOrderId(purchase.getOrderId());
        globalPurchase.setSignature(purchase.getSignature());
        globalPurchase.setOriginalJson(purchase.getOriginalJson());
        globalPurchase.setPurchaseState(purchase.getPurchaseState());
        globalPurchase.setPurchaseToken(purchase.getPurchaseToken());
        globalPurchase.setObfuscatedAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        return globalPurchase;
    }

    /**
     * 消耗商品，以便要求google可以再次购买
     *
     * @param pur
     */
    private void doConsume(Purchase pur) {
        // Copies the amount and currency first. When the current order is not in-app it returns
        // silently, with no listener call; with no order at all it goes on and consumes.
        Logger.d(TAG, "doConsume");
        if (mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_IN_APP)
                return;
        }

        if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(pur.getPurchaseToken())
                    .build();

            // The Google callback is posted to the main thread. OK builds a PayResult from the
            // fields copied above; any other code reports failure with Google's debug message when
            // there is one.
            ConsumeResponseListener listenerV2 = (consumeResult, outToken) ->

                    CommonUtils.runOnMainThread(mActivity, () -> {
                        int responseCode = consumeResult.getResponseCode();
                        String debugMessage = consumeResult.getDebugMessage();
                        Logger.d("doConsume consumeAsync BillingResponseCode:" + responseCode + " " + debugMessage);
                        //google响应消耗
                        if (responseCode == BillingClient.BillingResponseCode.OK) {//响应成功
                            Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + mPurchaseState);
                            PayResult payResult = new PayResult();
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(pur.getOrderId())
                                    .setSignature(pur.getSignature())
                                    .setData(pur.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(pur.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);

                            Logger.d("doConsume consumeAsync success");

                            paySucceed(payResult);
                        } else {
                            Logger.d("doConsume consumeAsync failed！");
                            // Default failure text, used only when Google returns an empty debug
                            // message.
                            String msg = ErrorCode.PAY_FAILED.getCodeAndMessage(mActivity);
                            if (!TextUtils.isEmpty(debugMessage)) {
                                msg = "consumeAsync failed:" + debugMessage;
                            }
                            payFailed(msg);
                        }
                    });
            // The purchase token identifies what to consume, and the result arrives asynchronously
            // in listenerV2.
            billingClient.consumeAsync(consumeParams, listenerV2);
        } else {
            payFailed("purchase state isn't purchased");
        }
    }

    /**
     * 向Google备案该订阅
     */
    private void doAcknowledge(Purchase pur) {
        // Returns silently when the current order is not a subscription. A purchase that is not
        // PURCHASED, or is already acknowledged, also ends with no listener call.
        Logger.d(TAG, "doAcknowledge");
        if (mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_SUBS)
                return;
        }

        // 订阅
        Logger.d(TAG, "doAcknowledge purchase.getPurchaseState:" + pur.getPurchaseState());
        if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Marks the shared status as paid before the async acknowledge, and the callback reads
            // it back to decide between success and failure.
            mPurchaseState = 0;
        }

        if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!pur.isAcknowledged()) {
                // AcknowledgePurchaseParams
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(pur.getPurchaseToken())
                                .build();


                // This callback runs on the billing thread without its own main-thread hop;
                // paySucceed and payFailed post to the main thread themselves.
                AcknowledgePurchaseResponseListener listener = billingResult -> {
                    int billingResponseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Logger.d("doAcknowledge BillingResponseCode:" + billingResponseCode + " " + debugMessage);

                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {

                        if (mPurchaseState == 0) {
                            Logger.d(TAG, "doAcknowledge getPurchaseState:" + mPurchaseState);
                            PayResult payResult = new PayResult();
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(pur.getOrderId())
                                    .setSignature(pur.getSignature())
                                    .setData(pur.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(pur.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);

                            Logger.d("doAcknowledge success");

                            paySucceed(payResult);
                        } else {
                            Logger.d("doAcknowledge failed");
                            payFailed("doAcknowledge failed, purchaseState:" + mPurchaseState + ",msg:" + debugMessage);
                        }

                    } else {
                        Logger.d("doAcknowledge failed！");

                        String msg = ErrorCode.PAY_FAILED.getCodeAndMessage(mActivity);
                        if (!TextUtils.isEmpty(debugMessage)) {
                            msg = "consumeAsync failed:" + debugMessage;
                        }
                        payFailed(msg);
                    }

                };

                // 调用Google确认支付
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logger.e(TAG, "onActivityResult...requestCode:" + resultCode);
        } catch (Exception e) {

            ErrorUtils.printExceptionInfo(e);
            Logger.e(TAG, "onActivityResult Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection when it is ready, then starts the background query timer in
        // ThirdGoogleUtil, which pay stops again.
        super.onDestroy();

        Logger.d(TAG, "google destroy");
        if (billingClient != null && billingClient.isReady()) {
            Logger.d(TAG, "BillingClient can only be used once -- closing connection");

            billingClient.endConnection();
        }

        ThirdGoogleUtil.startQueryTimer(mActivity);
    }

    /**
     * 步骤二，查询商品信息
     *
     * @param billingResult
     * @param productDetailsResult
     */
    public void onProductSkuResponseV2(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
        Logger.d(TAG, "onProductSkuResponseV2");
        int responseCode = billingResult.getResponseCode();

        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "onProductSkuResponseV2 responseCode:" + responseCode + " " + debugMessage);

        switch (responseCode) {
            //google响应成功
            case BillingClient.BillingResponseCode.OK: {
                List<ProductDetails> productDetails = productDetailsResult.getProductDetailsList();
                if (productDetails == null) {
                    Logger.d(TAG, "onProductSkuResponseV2 ok: null productDetails list");
                    payFailed("onProductSkuResponseV2:null productDetails list");
                }

                if (productDetails.isEmpty()) {
                    Logger.d("没有查到商品，检查谷歌后台是否有该商品或者谷歌账号是否在已支持的地区");
                    payFailed("onProductSkuResponseV2 : Product information not found.");
                    return;
                }


                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                for (ProductDetails skuDetails : productDetails) {

                    // A subscription needs an offer token: the first non-empty one is used, so
                    // offers ["", "tokA"] give "tokA"; if none is found, the payment fails.
                    if ("subs".equals(skuDetails.getProductType()) && skuDetails.getSubscriptionOfferDetails() != null) {
                        String offerToken = "";
                        for (ProductDetails.SubscriptionOfferDetails offerDetails : skuDetails.getSubscriptionOfferDetails()) {
                            offerToken = offerDetails.getOfferToken();
                            if (!TextUtils.isEmpty(offerToken)) {
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(offerToken)) {
                            Logger.d(TAG, "onProductSkuResponseV2..subs...offerToken..is..null,支付失败，没查到订阅token");
                            payFailed("onProductSkuResponseV2..subs...offerToken..is..null");
                            return;
                        }
                        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .setOfferToken(offerToken)
                                .build();
                        productDetailsParamsList.add(productDetailsParams);
                    } else {
                        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build();
                        productDetailsParamsList.add(productDetailsParams);
                    }

                }

                if (!productDetailsParamsList.isEmpty()) {
                    // 构建ProductDetailsParams对象
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(mOrderResult.getHgOrderNum())
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    Logger.d(TAG, "onProductSkuResponse launchProductBillingFlow start");
                    launchBillingFlow(mActivity, billingFlowParams);

                } else {
                    payFailed("onProductSkuResponse ok: count 0");
                }
            }
            break;
            //谷歌响应用户取消
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                Logger.d(TAG, "onProductSkuResponseV2 USER_CANCELED:" + responseCode + " " + debugMessage);
                payCanceled("onProductSkuResponseV2 USER_CANCELED:" + responseCode + ",msg:" + debugMessage);
            }
            break;
            //谷歌响应数据错误
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR: {
                Logger.d(TAG, "onProductSkuResponseV2 ERROR: " + responseCode + " " + debugMessage);
                payFailed("onProductSkuResponseV2 ERROR:" + responseCode + ",msg:" + debugMessage);
            }
            break;
            // Only logged; the pay listener gets no call for this code.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                Logger.d(TAG, "onProductSkuResponseV2:ITEM_ALREADY_OWNED");

            }
            break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                payFailed("onProductSkuResponseV2 ITEM_NOT_OWNED:" + responseCode + ",msg:" + debugMessage);
            }
            break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                payFailed("onProductSkuResponseV2 FEATURE_NOT_SUPPORTED:" + responseCode + ",msg:" + debugMessage);
            }
            break;
            default: {
                Logger.d(TAG, "onProductSkuResponseV2 failed, responseCode: " + responseCode + " " + debugMessage);
                payFailed("onProductSkuResponseV2 failed, responseCode: " + responseCode + ",msg:" + debugMessage);
            }
            break;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.d(TAG, "onBillingServiceDisconnected");
        payFailed("onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + " " + debugMessage);

            if (responseCode == BillingClient.BillingResponseCode.OK) {//谷歌后台响应成功
                //查询商品信息
                querySkuDetails();
                //查询用户是否有已经支付完成并去向google备案,但未进行消耗的，需要先补发处理
                queryPurchases();
            } else {
                payFailed("onBillingSetupFinished code:" + responseCode + ",msg:" + debugMessage);
            }
        } catch (Exception e) {

            ErrorUtils.printExceptionInfo(e);
            e.printStackTrace();
            payFailed("onBillingSetupFinished ex:" + e.getMessage());
        }
    }

    /*支付方法，主要是启动用户整个购买流程*/

    @Override
    public void pay(OrderResult orderResult, OnPayListener onPayListener) {
        Logger.d(TAG, "pay");
        mOnPayListener = onPayListener;
        mOrderResult = orderResult;

        ThirdGoogleUtil.stopQueryTimer();
        startSetup();
    }

    /*查询商品信息，使用闭包实现回调 */
    public void querySkuDetails() {
        try {
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            Logger.d(TAG, "queryProductDetails target product id:" + mOrderResult.getGoodsId());
            String subsString = mOrderResult.getSubscribe() == PAY_TYPE_SUBS ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(mOrderResult.getGoodsId())
                    .setProductType(subsString)
                    .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(skuList)
                    .build();


            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
                    onProductSkuResponseV2(billingResult, productDetailsResult);
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, "querySkuDetails　Exception" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /*步骤一，启动购买流*/
    public void launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        Logger.d(TAG, "launchBillingFlow");
        if (!billingClient.isReady()) {
            Logger.d(TAG, "launchBillingFlow: BillingClient is not ready");
            payFailed("launchBillingFlow: BillingClient is not ready");
        }

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Logger.d(TAG, "launchBillingFlow BillingResponse:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    /*步骤四，谷歌支付完成后回调*/


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {

        // Debounce: after an accepted call at t=5,000 ms, a call at 5,600 ms is dropped, since 600
        // is less than 1,000, but one at 6,000 ms passes.
        if ((System.currentTimeMillis() - lastOnPurchaseUpdateTimestamp) < ON_PURCHASE_UPDATE_INTERVAL) {
            Logger.d(TAG, "onPurchasesUpdated too short, return");
            return;
        }


        if (billingResult == null) {
            Logger.d(TAG, "onPurchasesUpdated: null BillingResult");
            payFailed("onPurchasesUpdated: null BillingResult");
            return;
        }

        // The timestamp moves only after the null check, so a call dropped by that check does not
        // restart the 1,000 ms window.
        lastOnPurchaseUpdateTimestamp = System.currentTimeMillis();
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "onPurchasesUpdated responseCode:" + responseCode + " " + debugMessage);
        switch (responseCode) {
            //google响应成功
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Logger.d(TAG, "onPurchasesUpdated: null purchase list");
                    payFailed("processPurchases: with no purchases");
                } else {
                    Logger.d(TAG, "onPurchasesUpdated processPurchases");
                    processPurchases(purchases);
                }
                break;
            //谷歌响应用户取消
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                Logger.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                payCanceled("onPurchasesUpdated: User canceled the purchase");
            }

            break;
            //谷歌响应开发者配置错误
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                StringBuilder msgSB = new StringBuilder();
                msgSB.append("Developer error means that Google Play ")
                        .append("does not recognize the configuration. If you are just getting started, ")
                        .append("make sure you have configured the application correctly in the ")
                        .append("Google Play Console. The SKU product ID must match and the APK you ")
                        .append("are using must be signed with release keys.");
                Logger.d(TAG, "onPurchasesUpdated DEVELOPER_ERROR: " + msgSB);
                payFailed(msgSB.toString());
            }
            break;
            // Here an already-owned item is a failure, whereas the product-details step only logs
            // the same code.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.d(TAG, "onPurchasesUpdated:ITEM_ALREADY_OWNED");
                payFailed("ITEM_ALREADY_OWNED");
                break;
            default: {
                Logger.d(TAG, "onPurchasesUpdated failed, responseCode:" + responseCode + " " + debugMessage);
                payFailed("onPurchasesUpdated failed, responseCode:" + responseCode + ",msg:" + debugMessage);
            }
            break;
        }

    }

    //查询未完成交易的回调，处理查询到的订单
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Calls list.size() before checking the response code, so it relies on a non-null list. A
        // non-OK result or an empty list ends silently with no listener call, and anything else
        // goes to processPurchases.
        Logger.d("onQueryPurchasesResponse, list.size:" + list.size());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.d("查询Google未完成交易报错,错误码：" + billingResult.getResponseCode() + ";message:" + billingResult.getDebugMessage());
            return;
        }

        if (list.isEmpty()) {
            Logger.d("没有未完成交易商品");
            return;
        }
        processPurchases(list);
    }

    /**
     * 查询未完成的订单
     */
    public void queryPurchases() {
        // Builds the client when pay has not done so yet, with the same settings as startSetup, so
        // both paths share one client.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).setListener((PurchasesUpdatedListener) this).
                    enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().build();
        }

        // The timestamp is set before the async work begins, so even a run whose connection fails
        // blocks the next run for 10 seconds.
        if ((System.currentTimeMillis() - lastQueryPurchasesTimestamp) < DEFAULT_INTERVAL) {
            Logger.d("needn't queryPurchases, timestamp too short");
            return;
        }

        Logger.d(TAG, "queryPurchases");
        lastQueryPurchasesTimestamp = System.currentTimeMillis();
        if (!billingClient.isReady()) {
            Logger.d(TAG, "queryPurchases: BillingClient is not ready");
            // This listener queries purchases whatever the setup result code is, and it does not
            // trigger onBillingSetupFinished on this object.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    queryPurchasesAsync();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d(TAG, "queryPurchases: onBillingServiceDisconnected");
                }
            });
        } else {
            queryPurchasesAsync();
        }
    }

    /**
     * No order or an in-app order queries INAPP, a subscription order queries SUBS, and any other
     * getSubscribe() value queries nothing; results go to onQueryPurchasesResponse.
     */
    private void queryPurchasesAsync() {
        Logger.d(TAG, "ThirdGoogle...queryPurchasesAsync...start");
        if (mOrderResult == null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    this);
        } else {
            if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        this);

            } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        this);
            }
        }
    }

    /**
     * 步骤一，启动GOOGLE SUB配置
     */

    private void startSetup() {
        // When the client is already connected, it skips reconnecting and runs the two queries
        // directly, as onBillingSetupFinished does.
        Logger.d(TAG, "startSetup");
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity)
                    .setListener((PurchasesUpdatedListener) this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .build();
        }


        if (!billingClient.isReady()) {
            Logger.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection((BillingClientStateListener) this);
        } else {
            Logger.d(TAG, "startSetup...BillingClient..is...ready");
            querySkuDetails();
            queryPurchases();
        }
    }

    /*告知买家支付成功*/
    private void paySucceed(PayResult payResult) {
        // Posts to the main thread and checks the listener there, so a result that arrives with no
        // pay listener is dropped.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPaySucceed(getChannel(), payResult);
            }
        });
    }

    /*告知买家支付失败*/
    private void payFailed(String msg) {
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayFailed(getChannel(), msg);
            }
        });
    }

    /*告知买家支付取消了*/
    private void payCanceled(String msg) {
        // The message is not passed to the listener, which gets only the channel.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayCancel(getChannel());
            }
        });
    }

}
