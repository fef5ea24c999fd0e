/*
 * Connects the host activity to Google Sign-In and Google Play Billing. Login launches the sign-in
 * screen, signing out first when an account is cached, and onActivityResult turns the returned
 * account into a LoginResult or a failure for the stored OnLoginListener. A payment runs as a
 * chain of callbacks on this one object: pay stores the order and listener, startSetup connects
 * the BillingClient, onBillingSetupFinished queries SKU details and existing purchases,
 * onSkuDetailsResponse opens the purchase screen, and onPurchasesUpdated writes each purchase to
 * PurchaseTable before processPurchases hands it to ThirdGoogleUtil for verification. Verified
 * in-app items are consumed and subscriptions acknowledged, and only after that is the stored
 * OnPayListener told of success. The callbacks share mOrderResult, billingClient, the two
 * listeners and two throttle timestamps, so pay must run first for the order's subscription type
 * to be used; without an order, purchases are handled as in-app.
 */
package com.misaza.global.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.misaza.global.R;
import com.misaza.global.bean.NotifyOrderFailPurchase;
import com.misaza.global.domain.OrderResult;
import com.misaza.global.oversea.PurchaseTable;
import com.misaza.global.third.BaseThird;
import com.misaza.global.third.ThirdChannel;
import com.misaza.global.third.domain.LoginResult;
import com.misaza.global.third.domain.PayResult;
import com.misaza.global.third.interfaces.OnLoginListener;
import com.misaza.global.third.interfaces.OnPayListener;
import com.misaza.global.utils.CommonUtils;
import com.misaza.global.utils.FullBuryUtil;
import com.misaza.global.utils.Logger;
import com.misaza.global.utils.ResUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谷歌第三方渠道
 */
public class ThirdGoogle extends BaseThird implements
        PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener, PurchasesResponseListener{

    private static final String TAG = "hgsdk."+ThirdGoogle.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for the sign-in intent; onActivityResult
     * ignores any result with another code, so both places must use this same constant.
     */
    private static final int ACCOUNT_REQUEST_CODE = 1004;
    //queryPurchases的最小调用间隔
    private static final long DEFAULT_INTERVAL = 10000;
    /**
     * Time in ms of the last queryPurchases call that passed the throttle; with DEFAULT_INTERVAL
     * at 10000, a call 5000 ms after one at 0 returns early and a call at 12000 proceeds. It
     * starts at 0, so the first call always passes.
     */
    private long lastQueryPurchasesTimestamp;

    /**
     * Minimum gap in ms between two handled onPurchasesUpdated callbacks; a callback arriving
     * within 1000 ms of the last recorded one is dropped.
     */
    private static final long ON_PURCHASE_UPDATE_INTERVAL = 1000;
    /**
     * Zero until the first handled callback, so the first onPurchasesUpdated always passes the
     * throttle.
     */
    private long lastOnPurchaseUpdateTimestamp;
    /**
     * Set by login and read by both sign-in result paths; nothing here clears it, so each later
     * login replaces it.
     */
    private OnLoginListener mOnLoginListener;
    /**
     * Set by pay and used by paySucceed, payFailed and payCanceled; while it is null, those
     * outcomes are dropped without any callback.
     */
    private OnPayListener mOnPayListener;
    /**
     * Built in init only when the client id meta-data is present; login calls methods on it, so
     * init must have completed that path first.
     */
    private GoogleSignInClient mGoogleSignInClient;
    // The BillingClient is setup in startSetup() or queryPurchases().
    private BillingClient billingClient;

    /**
     * Order from the last pay call: it selects INAPP or SUBS for queries, supplies the goods id
     * and order number for the billing flow, and gives amount and currency to the PayResult. Null
     * before any pay, in which case purchases go down the in-app path.
     */
    private OrderResult mOrderResult;

    /**
     * Compared with OrderResult.getSubscribe(); querySkuDetails compares with the literal 1
     * instead, which has the same value as PAY_TYPE_SUBS.
     */
    private static final int PAY_TYPE_IN_APP=0;//单次订阅--商品型
    private static final int PAY_TYPE_SUBS=1;//连续订阅--非商品型
    /**
     * Status written into each PayResult; doAcknowledge sets it to 0 for a purchased subscription,
     * and its callback reports success only while it holds 0.
     */
    private int mPurchaseState=Purchase.PurchaseState.PURCHASED;

    /**
     * Copied from mOrderResult in doConsume and doAcknowledge just before reporting; without an
     * order they keep the previous values, which start as 0.00 and an empty string.
     */
    private double amount=0.00;
    private String currency="";

    /**
     * Passes the activity to BaseThird; this class uses it as mActivity for sign-in, billing,
     * string lookup and posting listener calls.
     */
    public ThirdGoogle(Activity activity) {
        super(activity);
    }

    @Override
    public void init(Map<String, Object> params) {
        Logger.d(TAG,"init");
        // 设置登录配置
        String clientId = CommonUtils.getMetaData(mActivity, "com.google.hr.services.web.client.id");
        // Without the web client id from the application meta-data, init stops here and
        // mGoogleSignInClient stays null.
        if(TextUtils.isEmpty(clientId)){
            Logger.d(TAG,"googleAuthInit...client id is empty, return");
            return;
        }
        // Requesting an ID token for that client id makes the signed-in account carry the token
        // that handleSignInResult reports as the login access token; the email is requested as
        // well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // 构造GoogleSignInClient
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void login(OnLoginListener onLoginListener) {
        Logger.d(TAG,"login");
        // The listener is stored before the screen opens because the outcome arrives later through
        // onActivityResult and handleSignInResult.
        mOnLoginListener = onLoginListener;
        //已经登录（若失效则返回null）
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        // A cached account is signed out before the picker is shown again, so calling login while
        // signed in acts as a user switch; the intent is launched from onComplete, which runs
        // whether or not signOut succeeded.
        if(account == null){//没有登录--弹出登录界面
            Logger.d(TAG,"googleAuthLogin...if");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, ACCOUNT_REQUEST_CODE);
        }else{//已经登录----登出重新登录，作为切换用户！
            Logger.d(TAG,"googleAuthLogin...else");
            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    mActivity.startActivityForResult(signInIntent, ACCOUNT_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    public void pay(OrderResult orderResult, OnPayListener onPayListener) {
        Logger.d(TAG,"pay");
        FullBuryUtil.buryApi(mActivity,"startGooglePay");

        mOnPayListener = onPayListener;
        mOrderResult = orderResult;
        // ThirdGoogleUtil's query timer is stopped for the duration of the payment; onDestroy
        // starts it again.
        ThirdGoogleUtil.stopQueryTimer();//pay之前先关闭Timer

        // Everything after this is asynchronous: the pay listener hears the outcome only through
        // the billing callbacks further down.
        startSetup();
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.GOOGLE;
    }

    @Override
    public boolean isSessionValid() {
        // Returns false in every case, so callers never see a reusable Google session from this
        // channel.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logger.e(TAG,"onActivityResult");
            // Result returned from launching the Intent from GoogleSignInClient.getSignIntent(...);
            if (requestCode == ACCOUNT_REQUEST_CODE) {
                // Any result code other than RESULT_OK, including the user backing out, is
                // reported as the plain message "login fail".
                if (resultCode == Activity.RESULT_OK) {
                    // The Task returned from this call is always completed, no need to attach
                    // a listener.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } else {
                    CommonUtils.runOnMainThread(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            if (mOnLoginListener != null) {
                                mOnLoginListener.onLoginFailed(getChannel(), "login fail");
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            // An exception thrown while handling the result is only logged, so the login listener
            // receives no callback in that case.
            Logger.e(TAG,"onActivityResult Exception:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * getResult throws ApiException for a failed sign-in, which sends control to the catch branch;
     * on success the token, display name and email are read from the account.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // An ApiException is logged and reported to mOnLoginListener as a login failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The values are captured in final locals so the runnable posted through
            // runOnMainThread can read them.
            final String token = account.getIdToken();
            final String name = account.getDisplayName();
            final String email = account.getEmail();
            CommonUtils.runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    // With no listener set, the sign-in result is dropped.
                    if (null == mOnLoginListener) {
                        return;
                    }
                    // An empty or null ID token is reported as a failure instead of a login.
                    if (TextUtils.isEmpty(token)) {
                        mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, "auth token is empty");
                        return;
                    }
                    // A token that starts with "error -" counts as a failure; its text becomes the
                    // message unless it contains "Autorization", in which case the message is
                    // empty.
                    if(token.startsWith("error -")){
                        mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE,
                                token.contains("Autorization") ? "":token);
                    }else{
                        // Otherwise the ID token becomes the LoginResult access token, with
                        // display name and email set beside it.
                        LoginResult loginResult = new LoginResult(getChannel());
                        loginResult.setAccessToken(token);
                        loginResult.setUsername(name);
                        loginResult.setEmail(email);
                        mOnLoginListener.onLoginSucceed(getChannel(), loginResult);
                    }
                }
            });
        } catch (ApiException e) {
            Logger.d(TAG,"handleSignInResult ApiException:"+e.getStatusCode());
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            // The status code is appended to the failure message, so a code of 7 yields "login
            // fail:7".
            final int statusCode = e.getStatusCode();
            CommonUtils.runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLoginFailed(getChannel(), "login fail:" + statusCode);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Logger.d(TAG,"google destroy");
        // Only a ready connection is ended; a client that was never built or is not connected is
        // left as it is.
        if (billingClient != null && billingClient.isReady()) {
            Logger.d(TAG,"BillingClient can only be used once -- closing connection");
            billingClient.endConnection();//直接销毁连接
        }

        // Starting the query timer here pairs with the stop in pay.
        ThirdGoogleUtil.startQueryTimer(mActivity);//启动Timer
    }

    /**
     * 谷歌支付1---连接服务
     */
    private void startSetup() {
        Logger.d(TAG,"startSetup");
        // The client is created lazily with this object as its PurchasesUpdatedListener, so
        // purchase results arrive in onPurchasesUpdated; pending purchases are enabled on it.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        // Connecting calls back into onBillingSetupFinished or onBillingServiceDisconnected on
        // this object. When the client already reports ready, this pay attempt is reported as
        // failed instead of going on.
        if (!billingClient.isReady()) {
            Logger.d(TAG,"BillingClient: Start connection...");
            billingClient.startConnection(this);
        } else {
            Logger.d("billingClient isn't ready");
            String errorMsg = "billingClient isn't ready";
            payFailed(errorMsg);
        }
    }
    /**
     * 谷歌支付2---连接服务监听
     * @param result
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        try {
            int billingResponseCode  = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            Logger.d(TAG,"onBillingSetupFinished responseCode:" + billingResponseCode + " " + debugMessage);
            // On OK both the SKU lookup and the query for existing purchases start; each finishes
            // in its own callback, so their results can arrive in either order.
            if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                // The Play Billing Library should always be the first API an app
                // calls, but we can query Google Play purchases outside of the
                // ready state.
                querySkuDetails();//谷歌支付3--查询
                queryPurchases();
            } else {
                String errorMsg = "onBillingSetupFinished code:" + billingResponseCode + ",msg:" + debugMessage;
                payFailed(errorMsg);
            }
        }catch (Exception e){
            // A runtime error while handling setup becomes a payment failure instead of
            // propagating into the billing library.
            e.printStackTrace();
            String errorMsg = "onBillingSetupFinished ex:" + e.getMessage();
            payFailed(errorMsg);
        }
    }

    /**
     * 谷歌支付2---连接服务监听---服务失效
     */
    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection fails the current payment; no reconnect is attempted from here.
        Logger.d(TAG,"onBillingServiceDisconnected");
        String errorMsg = "onBillingServiceDisconnected";
        payFailed(errorMsg);
    }

    /**
     * 谷歌支付3--查询
     */
    public void querySkuDetails() {
        // mOrderResult must be set; with a null order the call throws, the catch below only logs,
        // and the pay listener gets no callback.
        try {
            Logger.d(TAG,"querySkuDetails");
            String skuType = BillingClient.SkuType.INAPP;
            // Subscribe value 1 selects SUBS; every other value queries INAPP.
            if(mOrderResult.getSubscribe() == 1){
                skuType = BillingClient.SkuType.SUBS;
            }
            Logger.d(TAG,"querySkuDetails skuType:"+skuType);
            //商品的ID
            List<String> skuList = Arrays.asList(mOrderResult.getGoodsId());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList);
            // The response is delivered to onSkuDetailsResponse on this object.
            billingClient.querySkuDetailsAsync(params.build(), this);
        }catch (Exception e){
            Logger.d(TAG,"querySkuDetails　Exception"+e.getMessage());
        }
    }
    /**
     * 谷歌支付4---查询成功回调
     * @param billingResult
     * @param list
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        Logger.d(TAG,"onSkuDetailsResponse");
        if (billingResult == null) {
            Logger.d(TAG,"onSkuDetailsResponse: null BillingResult");
            String errorMsg = "onSkuDetailsResponse:null BillingResult";
            payFailed(errorMsg);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG,"onSkuDetailsResponse responseCode:" + responseCode + " " + debugMessage);

        // Each code maps to one outcome: USER_CANCELED reports a cancel, OK opens the purchase
        // screen, ITEM_ALREADY_OWNED only logs, and every other code, listed or not, fails the
        // payment.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                String errorMsg1 = "onSkuDetailsResponse FEATURE_NOT_SUPPORTED:" + responseCode + ",msg:" + debugMessage;
                payFailed(errorMsg1);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG,"onSkuDetailsResponse USER_CANCELED:" + responseCode + " " + debugMessage);
                String errorMsg2 = "onSkuDetailsResponse USER_CANCELED:"+responseCode + ",msg:" + debugMessage;
                payCanceled(errorMsg2);
                break;
            case BillingClient.BillingResponseCode.OK:
                 if (list == null) {
                    Logger.d(TAG,"onSkuDetailsResponse ok: null SkuDetails list");
                    String errorMsg3 = "onSkuDetailsResponse:null SkuDetails list";
                    payFailed(errorMsg3);
                    return;
                }
                // The loop builds flow params from the first SkuDetails and breaks, so the logged
                // count is 1 for a non-empty list and 0 for an empty one.
                Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                //取第一个商品进入购买流程
                BillingFlowParams flowParams = null;
                for (SkuDetails skuDetails : list) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    if (list.size() > 0) {
                        flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(mOrderResult.getHgOrderNum())
                                .setSkuDetails(skuDetails).build();
                        break;
                    }
                }
                Logger.d(TAG,"onSkuDetailsResponse ok: count " + skuDetailsMap.size());
                // An empty list leaves flowParams null, and then neither the purchase screen nor a
                // pay callback follows.
                if (flowParams != null) {
                    launchBillingFlow(mActivity, flowParams);//进入购买流程
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                String errorMsg4 = "ITEM_ALREADY_OWNED";
                Logger.d(TAG,"onSkuDetailsResponse:"+errorMsg4);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                String errorMsg5 = "onSkuDetailsResponse ITEM_NOT_OWNED:" + responseCode + ",msg:" + debugMessage;
                payFailed(errorMsg5);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logger.d(TAG,"onSkuDetailsResponse ERROR: " +  responseCode + " " + debugMessage);
                String errorMsg6 = "onSkuDetailsResponse ERROR:" + responseCode + ",msg:" + debugMessage;
                payFailed(errorMsg6);
                break;
            default:
                Logger.d(TAG,"onSkuDetailsResponse failed, responseCode: " + responseCode+ " " + debugMessage);
                String errorMsg7 = "onSkuDetailsResponse failed, responseCode: " + responseCode+ ",msg:" + debugMessage;
                payFailed(errorMsg7);
        }
    }

    /**
     * 谷歌内购--吊起SDK支付弹窗
     * @param activity
     * @param params
     * @return
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Logger.d(TAG,"launchBillingFlow");
        if (!billingClient.isReady()) {
            Logger.d(TAG,"launchBillingFlow: BillingClient is not ready");
            String errorMsg = "launchBillingFlow: BillingClient is not ready";
            payFailed(errorMsg);
        }
        // The returned code covers only opening the purchase screen; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult
                .getResponseCode();
        String debugMessage = billingResult
                .getDebugMessage();

        Logger.d(TAG,"launchBillingFlow BillingResponse:" + responseCode + " " + debugMessage);
        // onSkuDetailsResponse, the only caller here, ignores this return value.
        return responseCode;
    }

    /**
     * 谷歌支付--用户购买回调结果监听
     * 此回调是购买动作完成之后执行
     * @param billingResult
     * @param list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        //防止onPurchasesUpdated谷歌接口回调--方法短时重复触发
        if(System.currentTimeMillis() - lastOnPurchaseUpdateTimestamp < ON_PURCHASE_UPDATE_INTERVAL){
            // Callbacks arriving within ON_PURCHASE_UPDATE_INTERVAL of the last handled one end
            // here: with one handled at t=0, a callback at t=600 ms is dropped and one at t=1500
            // ms is processed.
            Logger.d(TAG,"onPurchasesUpdated too short, return");
            return;
        }

        // A null result fails the payment before the timestamp is recorded, so it does not start a
        // new throttle window.
        if (billingResult == null) {
            Logger.d(TAG,"onPurchasesUpdated: null BillingResult");
            String errorMsg = "onPurchasesUpdated: null BillingResult";
            payFailed(errorMsg);
            return;
        }
        //记录时间
        lastOnPurchaseUpdateTimestamp = System.currentTimeMillis();

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG,"onPurchasesUpdated responseCode:" + responseCode + " " + debugMessage);
        // On OK each purchase is written to PurchaseTable before verification starts, then the
        // whole list goes to processPurchases.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (list == null) {
                    Logger.d(TAG,"onPurchasesUpdated: null purchase list");
                    String errorMsg1 = "processPurchases: with no purchases";
                    payFailed(errorMsg1);
                } else {
                    Logger.d(TAG,"onPurchasesUpdated processPurchases");

                    //存入db进行缓存
                    PurchaseTable dbHelper = PurchaseTable.getInstance(mActivity);
                    for(Purchase item : list){
                        NotifyOrderFailPurchase nofp = createGlobalPurchase(item);
                        dbHelper.update(nofp);
                    }
                    //已购买进行处理
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG,"onPurchasesUpdated: User canceled the purchase");
                String errorMsg2 = "onPurchasesUpdated: User canceled the purchase";
                payCanceled(errorMsg2);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Logger.d(TAG,"onPurchasesUpdated DEVELOPER_ERROR: " + "Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                String errorMsg3 = "Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.";
                payFailed(errorMsg3);
                break;
            // Unlike onSkuDetailsResponse, an already-owned item here fails the payment.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                String errorMsg4 = "ITEM_ALREADY_OWNED";
                Logger.d(TAG,"onPurchasesUpdated:"+errorMsg4);
                payFailed(errorMsg4);
                break;
            default:
                Logger.d(TAG,"onPurchasesUpdated failed, responseCode:" + responseCode+ " " + debugMessage);
                String errorMsg5 = "onPurchasesUpdated failed, responseCode:" + responseCode+ ",msg:" + debugMessage;
                payFailed(errorMsg5);
        }
    }
    private NotifyOrderFailPurchase createGlobalPurchase(Purchase purchase) {

        NotifyOrderFailPurchase nofp = new NotifyOrderFailPurchase();
        nofp.setOrderId(purchase.getOrderId());
        nofp.setSignature(purchase.getSignature());
        nofp.setOriginalJson(purchase.getOriginalJson());
        nofp.setPurchaseState(purchase.getPurchaseState());
        nofp.setPurchaseToken(purchase.getPurchaseToken());
        nofp.setObfuscatedAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());

        return nofp;
    }
    /**
     * 谷歌支付5---查询未完成交易
     */
    public void queryPurchases() {
        // The client is built here too when pay never ran, so this method works on its own; its
        // results still go to this object's listeners.
        if(billingClient == null){
            billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        //防止连续点击
        if(System.currentTimeMillis() - lastQueryPurchasesTimestamp < DEFAULT_INTERVAL){//判断时间间隔判断用户频繁点击-----防止短时间频繁调接口
            // Calls inside the 10000 ms window return before touching the connection; the
            // timestamp is recorded before the query runs, so a query that fails to connect still
            // holds off the next one for the full window.
            Logger.d("needn't queryPurchases, timestamp too short");
            return;
        }
        Logger.d(TAG,"queryPurchases");
        lastQueryPurchasesTimestamp = System.currentTimeMillis();
        // When not connected, a one-off listener connects and runs the query on setup completion
        // without looking at its result code; its disconnect callback only logs and does not fail
        // the payment.
        if (!billingClient.isReady()) {
            Logger.d(TAG,"queryPurchases: BillingClient is not ready");

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d(TAG,"queryPurchases: onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    // Type selection: no order or subscribe 0 queries INAPP, subscribe 1 queries
                    // SUBS, and any other value queries nothing.
                    if (mOrderResult == null) {
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, ThirdGoogle.this);//查询
                    } else {
                        if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {//单次
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, ThirdGoogle.this);//查询
                        } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {//连续
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, ThirdGoogle.this);//查询
                        }
                    }
                }
            });
        }else{
            // Same type selection as in the connection callback above, run directly on the ready
            // client.
            if (mOrderResult == null) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);//查询
            } else {
                if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {//单次
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);//查询
                } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {//连续
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);//查询
                }
            }
        }
    }

    /**
     * 谷歌支付6---查询未完成交易---查询结果监听
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Logger.d("onQueryPurchasesResponse, list.size:"+list.size());
        // Found purchases take the same processPurchases path as new ones, so each is verified and
        // then consumed or acknowledged; an empty list ends here without a pay callback.
        if (list.size() <= 0) {
            return;
        }
        processPurchases(list);
    }

    /**
     * 处理购买
     * @param list
     */
    private void processPurchases(List<Purchase> list) {//Purchase需要交给服务器验证，验证成功后才能发放商品
        // A null or empty list fails the payment; otherwise each purchase is verified separately,
        // so a list of two purchases can produce two pay callbacks.
        Logger.d(TAG,"processPurchases");
        if (null != list && list.size() > 0) {
            Logger.d(TAG,"processPurchases: " + list.size() + " purchase(s)");
            for (Purchase purchase : list) {
                Logger.d(TAG,"processPurchases...for");
                if (mOrderResult == null) {
                    Logger.d(TAG,"processPurchases...for, null mOrderResult");
                    //使用单买流程
                    notifyOrder(purchase, PAY_TYPE_IN_APP);
                } else {
                    notifyOrder(purchase, mOrderResult.getSubscribe());
                }
            }
        } else {
            Logger.d(TAG,"processPurchases: with no purchases");
            String errorMsg = "processPurchases: with no purchases";
            payFailed(errorMsg);
        }
    }

    /**
     * 通知服务器验证，成功后按类型消耗或确认
     * @param purchase
     * @param type
     */
    private void notifyOrder(Purchase purchase, int type) {
        // The verification callback must deliver exactly "success" to go on; any other value fails
        // the payment, and a success with a type other than 0 or 1 does nothing further.
        ThirdGoogleUtil.handleNotifyOrder(mActivity, purchase, result -> {
            if (result.equals("success")) {
                if (type == PAY_TYPE_IN_APP) {//单买---消耗品---消耗验证
                    doConsume(purchase);
                } else if (type == PAY_TYPE_SUBS) {//订阅---非消耗品---非消耗验证
                    doAcknowledge(purchase);
                }
            } else {
                payFailed("verify receipt fail");
            }
        });
    }

    /**
     * 执行消耗 保证未被消耗的关键逻辑 Consume掉
     *
     * @param purchase
     */
    private void doConsume(final Purchase purchase) {
        Logger.d(TAG,"doConsume");
        // With an order present, amount and currency come from it and an order that is not in-app
        // returns with no callback; with no order, the previous amount and currency are reused.
        if (mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_IN_APP) {//连续订阅--非消耗品
                return;
            }
        }
        // Only a completed purchase is consumed; any other state fails the payment with "purchase
        // state isn't purchased".
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//没有 PENDING
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())//参数：购买返回的purchaseToken
                    .build();
            // The consume result is handled inside runOnMainThread; on OK the PayResult carries
            // mPurchaseState, the receipt fields, the order number read back from the purchase,
            // and the stored amount and currency.
            billingClient.consumeAsync(consumeParams, (billingResult1, purchaseToken) -> {
                CommonUtils.runOnMainThread(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        int billingResponseCode = billingResult1.getResponseCode();
                        String debugMessage = billingResult1.getDebugMessage();
                        Logger.d("doConsume consumeAsync BillingResponseCode:" + billingResponseCode + " " + debugMessage);
                        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {//消耗成功
                            Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + mPurchaseState);

                            PayResult payResult = new PayResult();
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(
                                            purchase.getOrderId())
                                    .setSignature(purchase.getSignature())
                                    .setData(purchase.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);
                            Logger.d("doConsume consumeAsync success");
                            paySucceed(payResult);
                        } else {
                            Logger.d("doConsume consumeAsync failed！");
                            // The localized string resource is the message only when the billing
                            // library gives no debug message; otherwise the debug message is used
                            // with a "consumeAsync failed:" prefix.
                            String errorMsg = mActivity.getString(ResUtils.id(mActivity, R.string.hg_str_recharge_gg_err_pay));
                            if (!TextUtils.isEmpty(debugMessage)) {
                                errorMsg = "consumeAsync failed:" + debugMessage;
                            }
                            payFailed(errorMsg);
                        }
                    }
                });
            });
        }else{
            payFailed("purchase state isn't purchased");
        }
    }

    /**
     * 谷歌支付-确认交易
     * @param purchase
     */
    private void doAcknowledge(Purchase purchase) {
        // Mirror of doConsume for subscriptions: with an order present, amount and currency are
        // copied and an order that is not SUBS returns without a callback.
        Logger.d(TAG,"doAcknowledge");
        if (mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_SUBS) {//单次订阅--消耗品
                return;
            }
        }

        Logger.d(TAG,"doAcknowledge purchase.getPurchaseState:"+purchase.getPurchaseState());
        // mPurchaseState is set to 0 only for a purchased subscription; the acknowledge callback
        // checks it before reporting success.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//没有 PENDING
            mPurchaseState = 0;
        }
        //承接上面的处理
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//没有 PENDING
            // A purchase that is already acknowledged, or not in the purchased state, gets no
            // acknowledge call and no pay callback.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(
                                purchase
                                        .getPurchaseToken())
                        .build();
                // Unlike doConsume, this callback builds its result without its own
                // runOnMainThread wrapper; paySucceed and payFailed still post the listener call
                // through CommonUtils.
                billingClient.acknowledgePurchase(params, billingResult12 -> {
                    int billingResponseCode = billingResult12.getResponseCode();
                    String debugMessage = billingResult12.getDebugMessage();
                    Logger.d("doAcknowledge BillingResponseCode:" + billingResponseCode + " " + debugMessage);

                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        if(mPurchaseState == 0){
                            Logger.d(TAG, "doAcknowledge getPurchaseState:" + mPurchaseState);

                            PayResult payResult = new PayResult();
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(
                                            purchase.getOrderId())
                                    .setSignature(purchase.getSignature())
                                    .setData(purchase.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);

                            Logger.d("doAcknowledge success");
                            paySucceed(payResult);
                        }else{
                            Logger.d("doAcknowledge failed");
                            payFailed("doAcknowledge failed, purchaseState:" + mPurchaseState+",msg:"+debugMessage);
                        }
                    } else {
                        Logger.d("doAcknowledge failed！");
                        // Same fallback rule as doConsume, including the "consumeAsync failed:"
                        // prefix on the debug message.
                        String errorMsg = mActivity.getString(ResUtils.id(mActivity, R.string.hg_str_recharge_gg_err_pay));
                        if (!TextUtils.isEmpty(debugMessage)) {
                            errorMsg = "consumeAsync failed:" + debugMessage;
                        }
                        payFailed(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * 支付成功
     * @param payResult
     */
    private void paySucceed(final PayResult payResult) {
        // All three reporters post through CommonUtils.runOnMainThread and skip the call when no
        // pay listener is set, so outcomes from queryPurchases before any pay are dropped.
        CommonUtils.runOnMainThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mOnPayListener != null) {
                    mOnPayListener.onPaySucceed(getChannel(), payResult);
                }
            }
        });
    }
    /**
     * 支付失败
     */
    private void payFailed(final String errorMsg) {
        CommonUtils.runOnMainThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mOnPayListener != null) {
                    mOnPayListener.onPayFailed(getChannel(), errorMsg);
                }
            }
        });
    }
    /**
     * 支付取消
     */
    private void payCanceled(final String errorMsg) {
        CommonUtils.runOnMainThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mOnPayListener != null) {
                    mOnPayListener.onPayCancel(getChannel());
                }
            }
        });
    }
}
