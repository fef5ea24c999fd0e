package com.ralsatec.global.third.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.GoodsIdBean;
import com.ralsatec.global.bean.SkuDetailBean;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.domain.GooglePlayOrder;
import com.ralsatec.global.listener.IGoogleOrderListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google play支付操作类
 */
public class ThirdGoogleUtil {
  /**
   * Exposed through getTag so other classes in the package can log under the same tag.
   */
  private static final String TAG = "hgsdk.plugin." + ThirdGoogleUtil.class.getSimpleName();

  /**
   * 查询定时器
   */
  private static Timer queryTimer = null;

  /**
   * google支付
   */
  private static BillingClient billingClient = null;

  /**
   * 应用的商品id
   */
  private static String[] mGameGoodsArray;

  /**
   * 应用的商品id
   */
  private static List<GoodsIdBean> mGameGoogleGoodsList;

  /**
   * 查询未完成的订单
   *
   * @param context     Context
   * @param showTickDlg boolean 决定是否显示查询结果提示框
   */
  static void queryPurchases(Context context, boolean showTickDlg) {
    // Needs billingClient to be built and connected; the callers here reach it only after
    // isReady() is true or after a setup callback with response code OK.
    startQueryPurchase(context, showTickDlg);
  }

  /**
   * 消耗订单
   *
   * @param context  Context
   * @param purchase Purchase 商品数据
   */
  static void consumeOrder(Context context, String purchaseResult, Purchase purchase) {
    // Called from the verification callbacks with the result string those callbacks received.
    consume(context, purchaseResult, purchase);
  }

  /**
   * 请求所有的sku
   *
   * @param skuDetailsListener ISkuDetailsListener
   */
  static void requestSkuDetails(final ISkuDetailsListener skuDetailsListener) {
    // Reads mGameGoodsArray, so querySku or queryChannelSku must have filled it before the billing
    // connection finishes.
    querySkuDetails(skuDetailsListener);
  }

  /**
   * 转发sku详情结果
   *
   * @param billingResult        billingResult
   * @param skuDetailsListener   ISkuDetailsListener
   * @param productDetailsResult productDetails
   */
  static void forwardSkuDetailResult(
      @NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult,
      final ISkuDetailsListener skuDetailsListener) {
    // Bridge between the billing library's product-details callback and the result handler, so the
    // anonymous listener in querySkuDetails does not reach the private method directly.
    handleSkuDetailResultV2(billingResult, productDetailsResult, skuDetailsListener);
  }

  /**
   * 消耗订单
   *
   * @param purchase Purchase 商品数据
   */
  private static void consume(Context context, String result, Purchase purchase) {
    // Consumes only when verification reported the literal "success" and the purchase is still
    // PURCHASED. Any other result leaves the purchase unconsumed, so a later queryPurchasesAsync
    // returns it again and it is retried.
    if (result.equals("success") && Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
      doConsume(context, purchase);
    }
  }

  /**
   * 执行消耗订单
   *
   * @param purchase Purchase
   */
  private static void doConsume(Context context, final Purchase purchase) {
    // The purchase token alone identifies which purchase Google Play should consume.
    ConsumeParams consumeParams =
        ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();

    // The listener only logs and reports nothing back to any caller. On OK it checks the state of
    // the captured Purchase object as it was when queried, not a fresh state from the server.
    ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
      int billingResponseCode = billingResult.getResponseCode();
      String msg = billingResult.getDebugMessage();
      Logger.d(TAG, "doConsume consumeAsync Billing responseCode:" + billingResponseCode + ",msg:" + msg);
      if (BillingClient.BillingResponseCode.OK == billingResponseCode) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + purchase.getPurchaseState());
          Logger.d(TAG, "doConsume consumeAsync success");
        } else {
          Logger.d(TAG, "doConsume consumeAsync failed");
        }
      } else {
        // The error text defaults to the PAY_FAILED code message and is replaced when the debug
        // message is non-empty; for example, a debug message "Item not owned" becomes
        // "consumeAsync failed:Item not owned".
        String errMsg = ErrorCode.PAY_FAILED.getCodeAndMessage(context);
        if (!TextUtils.isEmpty(msg)) {
          msg = "consumeAsync failed:" + msg;
          errMsg = msg;
        }
        Logger.d(TAG, "doConsume consumeAsync failed, errMsg:" + errMsg);
      }
    };

    // Uses the shared static client, so whichever entry point built it last is the one that
    // consumes.
    billingClient.consumeAsync(consumeParams, listener);
  }

  /**
   * 处理商品详情查询结果
   *
   * @param billingResult      BillingResult
   * @param skuDetails         QueryProductDetailsResult
   * @param skuDetailsListener ISkuDetailsListener
   */
  private static void handleSkuDetailResultV2(@NonNull BillingResult billingResult,
                                              @NonNull QueryProductDetailsResult skuDetails,
                                              final ISkuDetailsListener skuDetailsListener) {

    // Every outcome is reported through the listener, which may be null, so each call is guarded;
    // exactly one of onSuccess or onFailed is called per response when it is non-null.
    int responseCode = billingResult.getResponseCode();
    String msg = billingResult.getDebugMessage();
    Logger.d(TAG, "handleSkuDetailResultV2 responseCode:" + responseCode + ",msg:" + msg);

    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        List<ProductDetails> skuDetailsList = skuDetails.getProductDetailsList();
        // An OK response with no products is treated as a failure, not as an empty success.
        if (skuDetailsList.isEmpty()) {
          // Logged with the one-argument Logger.d, so this line carries no TAG.
          Logger.d("handleSkuDetailResultV2 \u6ca1\u6709\u67e5\u5230\u5546\u54c1\uff0c\u68c0\u67e5\u8c37\u6b4c\u540e\u53f0\u662f\u5426\u6709\u8be5\u5546\u54c1\u6216\u8005\u8c37\u6b4c\u8d26\u53f7\u662f\u5426\u5728\u5df2\u652f\u6301\u7684\u5730\u533a");
          if (skuDetailsListener != null) {
            skuDetailsListener.onFailed("handleSkuDetailResultV2:null productDetailsList list");
          }
          return;
        }

        List<SkuDetailBean> result = new ArrayList<>();
        // Products without one-time offer details are skipped silently, so the success list can be
        // shorter than the product list and can even be empty while onSuccess still fires.
        for (ProductDetails skuDetail : skuDetailsList) {
          //新逻辑。
          ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetail.getOneTimePurchaseOfferDetails();
          if (oneTimePurchaseOfferDetails != null) {
            Logger.d("new logic");
            Logger.d("productId:" + skuDetail.getProductId());
            Logger.d("price:" + oneTimePurchaseOfferDetails.getFormattedPrice());
            Logger.d("currency:" + oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            Logger.d("amount:" + oneTimePurchaseOfferDetails.getPriceAmountMicros());
            Logger.d("title:" + skuDetail.getTitle());
            Logger.d("desc:" + skuDetail.getDescription());
            Logger.d("type:" + skuDetail.getProductType());

            SkuDetailBean detailBean = new SkuDetailBean();
            detailBean.setGoogleGoodsId(skuDetail.getProductId());
            detailBean.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
            detailBean.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            // The amount is in micros; a price of 0.99 arrives as 990000.
            detailBean.setAmount(oneTimePurchaseOfferDetails.getPriceAmountMicros());
            detailBean.setTitle(skuDetail.getTitle());
            detailBean.setDescription(skuDetail.getDescription());
            detailBean.setType(skuDetail.getProductType());

            // The list is filled only by querySku; when it is null or empty the game goods id on
            // each bean stays unset.
            if (mGameGoogleGoodsList != null && !mGameGoogleGoodsList.isEmpty()) {
              for (GoodsIdBean bean : mGameGoogleGoodsList) {
                // The first entry with the same Google id wins, so a duplicate Google id later in
                // the list never supplies its game id.
                if (detailBean.getGoogleGoodsId().equals(bean.getGoogleGoodsId())) {
                  detailBean.setGameGoodsId(bean.getGameGoodsId());
                  break;
                }
              }
            }

            result.add(detailBean);
          }
        }

        if (skuDetailsListener != null) {
          skuDetailsListener.onSuccess(result);
        }
        break;
      // The remaining cases differ only in the label put into the failure text and in whether they
      // also log.
      case BillingClient.BillingResponseCode.ERROR:
        Logger.d(TAG, "handleSkuDetailResultV2 ERROR: " + responseCode + " " + msg);
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 ERROR:" + responseCode + " " + msg);
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Logger.d(TAG, "handleSkuDetailResultV2 USER_CANCELED:" + responseCode + " " + msg);
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 USER_CANCELED:" + responseCode + " " + msg);
        }
        break;
      // These five codes share the generic ERROR label, so the numeric code in the message is the
      // only way to tell them apart.
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        Logger.d(TAG, "handleSkuDetailResultV2 ERROR: " + responseCode + " " + msg);
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 ERROR:" + responseCode + " " + msg);
        }
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 ITEM_ALREADY_OWNED:" + responseCode + " " + msg);
        }
        break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 ITEM_NOT_OWNED:" + responseCode + " " + msg);
        }
        break;
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 FEATURE_NOT_SUPPORTED:" + responseCode + " " + msg);
        }
        break;
      // Any response code not named above ends up here with a generic "failed" message.
      default:
        Logger.d(TAG, "handleSkuDetailResultV2 failed, responseCode: " + responseCode + " " + msg);
        if (skuDetailsListener != null) {
          skuDetailsListener.onFailed("handleSkuDetailResultV2 failed, responseCode:" + responseCode + " " + msg);
        }
        break;
    }
  }

  /**
   * 查询商品信息
   */
  private static void querySkuDetails(final ISkuDetailsListener skuDetailsListener) {
    // Exceptions raised while building or sending the query are only logged, and the listener is
    // not told.
    try {
      Logger.d(TAG, "ThirdGoogleUtil...querySkuDetails");
      // The listener is used without a null check here; both public callers return early when it
      // is null.
      if (mGameGoodsArray == null || mGameGoodsArray.length <= 0) {
        skuDetailsListener.onFailed("mGameGoodsArray's length is zero");
        return;
      }

      Logger.d(TAG, "ThirdGoogleUtil...queryProductDetails");
      List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();

      // Every stored id is queried as an INAPP product, so subscription ids return no details.
      for (String value : mGameGoodsArray) {
        //首先准备数据集合，这边是解封装好的productId集合
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(value)
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        queryList.add(product);
      }

      QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
          .setProductList(queryList)
          .build();
      // The response arrives later, on the billing library's callback, and goes through
      // forwardSkuDetailResult.
      billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
          forwardSkuDetailResult(billingResult, productDetailsResult, skuDetailsListener);
        }
      });
    } catch (Exception e) {
      Logger.d(TAG, "querySkuDetails\u3000Exception" + e.getMessage());
    }
  }

  /**
   * 查询未消耗的订单
   *
   * @param isShowResultDialog boolean
   */
  private static void startQueryPurchase(Context context, boolean isShowResultDialog) {
    // Logged without TAG via the one-argument Logger.d.
    Logger.d("isShowResultDialog: " + isShowResultDialog);
    // Only INAPP purchases the client still holds are returned, which means purchases not yet
    // consumed.
    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        (billingResult, purchases) -> {
          Logger.d("ThirdGoogleUtil...list.size:" + purchases.size());
          // With the dialog flag set, the method only shows the result dialog (1 when purchases
          // exist, 0 when none) and processes nothing. Without the flag it processes purchases and
          // shows no dialog.
          if (purchases.size() > 0) {
            if (isShowResultDialog) {
              GoogleUtil.showTicketResultDialog(context, 1);
            } else {
              for (Purchase purchase : purchases) {
                // Pending and other non-PURCHASED purchases are skipped; they appear again on the
                // next query once their state changes.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                  // Both analytics reports are sent before verification, so they record every
                  // purchase found, whatever the server later decides.
                  DataAnalyzeUtils.getTicketFromSDK(
                      context,
                      purchase.getOrderId(),
                      purchase.getOriginalJson(),
                      null, null,
                      "Google Pay");
                  DataAnalyzeUtils.getTicketFromFillOrder(
                      context,
                      purchase.getOrderId(),
                      purchase.getOriginalJson(),
                      null, null,
                      "Google Pay");

                  if (TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                    JSONObject obj = new JSONObject();
                    // A JSONException is ignored, so the tracked object may hold only the fields
                    // put before the failure.
                    try {
                      obj.put("origin_json", purchase.getOriginalJson());
                      obj.put("order_id", purchase.getOrderId());
                      obj.put("purchase_token", purchase.getPurchaseToken());
                      obj.put("type", "outer_buy");
                    } catch (JSONException e) {
                      // ignore
                    }
                    DataAnalyzeUtils.track(context, "query_end_no_hg_order_num", obj);

                    // handleNotifyPointsOrder can return without calling this listener, when there
                    // is no cp user info or no access token. The purchase then stays unconsumed
                    // until a later query.
                    handleNotifyPointsOrder(context, purchase, new IGoogleOrderListener() {
                      @Override
                      public void onRet(String purchaseResult, GooglePlayOrder googlePlayOrder) {
                        // The final argument is true on this path and false on the order path,
                        // marking which verification route the check came from.
                        DataAnalyzeUtils.getCheckTicketFromFillOrder(
                            context,
                            purchase.getOrderId(),
                            purchase.getOriginalJson(),
                            null, null,
                            "Google Pay", true);
                        // When the verifier reports that the server consumed the purchase, local
                        // consumption is skipped, so consumeAsync is not called a second time.
                        if (googlePlayOrder != null) {
                          if (googlePlayOrder.isConsumeByServer()) {
                            return;
                          }
                        }
                        consumeOrder(context, purchaseResult, purchase);
                      }
                    });
                  } else {
                    handleNotifyOrder(context, purchase, new IGoogleOrderListener() {
                      @Override
                      public void onRet(String purchaseResult, GooglePlayOrder googlePlayOrder) {
                        // Same flow as the points branch, but reported with false to mark the
                        // order path.
                        DataAnalyzeUtils.getCheckTicketFromFillOrder(
                            context,
                            purchase.getOrderId(),
                            purchase.getOriginalJson(),
                            null, null,
                            "Google Pay", false);
                        if (googlePlayOrder != null) {
                          if (googlePlayOrder.isConsumeByServer()) {
                            return;
                          }
                        }
                        consumeOrder(context, purchaseResult, purchase);
                      }
                    });
                  }
                }
              }
            }
          } else {
            if (isShowResultDialog) {
              GoogleUtil.showTicketResultDialog(context, 0);
            }
          }
        });
  }

  /**
   * Minimum gap in milliseconds between two accepted startQueryTimer calls.
   */
  private static final long DEFAULT_INTERVAL = 2000L;

  /**
   * Time of the last accepted start; zero lets the first call through.
   */
  private static long lastStartQueryTimerTimestamp = 0;

  /**
   * 每隔10分钟查询商品订单的定时器
   */
  public static void startQueryTimer(Context context) {
    try {
      // Calls inside the gap are dropped; for example, starts at t=10000 and t=11500 differ by
      // 1500 < 2000, so the second returns without touching the timer.
      long now = System.currentTimeMillis();
      if (now - lastStartQueryTimerTimestamp < DEFAULT_INTERVAL) {
        Logger.d("needn't startQueryTimer, timestamp too short");
        return;
      }

      lastStartQueryTimerTimestamp = now;

      Log.d(TAG, "ThirdGoogleUtil...startQueryTimer");
      // Cancels any earlier timer first, so at most one schedule is started by this method at a
      // time.
      stopQueryTimer();
      // 创建定时器
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          // The task runs on the Timer's own background thread and reads and writes the same
          // static client as the other entry points.
          try {
            Log.d(TAG, "ThirdGoogleUtil...startQueryTimer...TimerTask...run()");
            String notReadyMessage = "ThirdGoogleUtil...billing client not ready";
            String setupFailedPrefix = "ThirdGoogleUtil...onBillingSetupFinished,responseCode:";
            // Builds the client from the captured context when no entry point has built one yet.
            // This builder enables auto service reconnection, which the querySku builders do not.
            if (getBillingClient() == null) {
              setBillingClient(BillingClient.newBuilder(context)
                  .setListener((billingResult, list) -> {
                  })
                  .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                  .enableAutoServiceReconnection()
                  .build());
            }
            // When already connected it queries purchases without a dialog and refreshes the
            // country code. After a fresh connection it only queries purchases.
            if (getBillingClient().isReady()) {
              Logger.d("ThirdGoogleUtil...ready");
              queryPurchases(context, false);
              getBillingConfigAsync();
            } else {
              Logger.d(notReadyMessage);
              getBillingClient().startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                  Logger.d("ThirdGoogleUtil...onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                  if (billingResult == null) {
                    Logger.d("ThirdGoogleUtil...onBillingSetupFinished... null billingResult");
                  }
                  Logger.d("ThirdGoogleUtil...onBillingSetupFinished");
                  int responseCode = billingResult.getResponseCode();
                  String msg = billingResult.getDebugMessage();
                  if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(context, false);
                  } else {
                    Logger.d(setupFailedPrefix + responseCode + ",msg:" + msg);
                  }
                }
              });
            }
          } catch (Throwable tr) {
            // Catching Throwable inside run keeps one failing run from ending the Timer thread, so
            // later runs still happen.
            Logger.d(TAG, "ThirdGoogleUtil exception1:" + tr.getMessage());
          }
        }
      };
      queryTimer = new Timer();
      // Starts with no delay and then repeats every 60 * 10 * 1000 = 600000 ms, which is 10
      // minutes.
      queryTimer.schedule(timerTask, 0, 60 * 10 * 1000);
    } catch (Throwable tr) {
      Logger.d(TAG, "ThirdGoogleUtil exception2:" + tr.getMessage());
    }
  }

  /**
   * google 支付对象
   *
   * @return BillingClient
   */
  static BillingClient getBillingClient() {
    // Package-level accessor; may return null until some entry point has built the client.
    return billingClient;
  }

  static void setBillingClient(BillingClient client) {
    // Replaces the shared client outright; any earlier instance is not disconnected here.
    billingClient = client;
  }

  static String getTag() {
    return TAG;
  }

  /**
   * 停止查询订单，定时器
   */
  public static void stopQueryTimer() {
    try {
      if (queryTimer != null) {
        Logger.d("ThirdGoogleUtil...stopQueryTimer");
        // cancel stops future runs; a run that is already executing is allowed to finish. The
        // field is cleared so the next start creates a new Timer.
        queryTimer.purge();
        queryTimer.cancel();
        queryTimer = null;
      }
    } catch (Exception e) {
      ErrorUtils.printExceptionInfo(e);
      e.printStackTrace();
    }
  }

  /**
   * 查询所有商品
   *
   * @param activity           Activity
   * @param skuDetailsListener ISkuDetailsListener
   */
  public static void queryChannelSku(final Activity activity, List<String> gameGoodsList,
                                     final ISkuDetailsListener skuDetailsListener) {
    // Same flow as querySku, but takes plain Google product ids and leaves mGameGoogleGoodsList
    // untouched, so the beans get no game goods id from this call.
    try {
      Logger.d(TAG, "ThirdGoogleUtil...querySku...gameGoodsList");
      // With no listener there is nowhere to report, so the call returns silently.
      if (skuDetailsListener == null) {
        Logger.d(TAG, "null skuDetailsListener");
        return;
      }
      if (activity == null) {
        Logger.d(TAG, "null activity");
        skuDetailsListener.onFailed("null activity");
        return;

      }
      if (gameGoodsList == null || gameGoodsList.size() <= 0) {
        Logger.d(TAG, "null gameGoodsList, or gameGoodsList's length is zero");
        skuDetailsListener.onFailed("null gameGoodsList, or gameGoodsList's length is zero");
        return;
      }

      // Replaces the stored ids on every call; a later call overwrites the ids that a pending
      // query will read.
      mGameGoodsArray = new String[gameGoodsList.size()];

      for (int i = 0; i < gameGoodsList.size(); i++) {
        mGameGoodsArray[i] = gameGoodsList.get(i);
      }

      if (billingClient == null) {
        // An existing client is reused, whatever context it was built with; only a missing one is
        // created here.
        billingClient = BillingClient.newBuilder(activity)
            .setListener((billingResult, list) -> {

            })
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();
      }

      // Connection is asynchronous: the product query starts from onBillingSetupFinished, and a
      // disconnect is reported to the listener as a failure.
      if (!billingClient.isReady()) {
        billingClient.startConnection(new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            if (null == billingResult) {
              skuDetailsListener.onFailed("onBillingSetupFinished...null billingResult");
              return;
            }
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();

            Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);

            if (responseCode == BillingResponseCode.OK) {
              requestSkuDetails(skuDetailsListener);
              // The country-code refresh runs alongside the product query, and neither waits for
              // the other.
              getBillingConfigAsync();
            } else {
              skuDetailsListener.onFailed("onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            skuDetailsListener.onFailed("querySku...onBillingServiceDisconnected");
          }
        });
      } else {
        requestSkuDetails(skuDetailsListener);
        getBillingConfigAsync();
      }
    } catch (Exception ex) {
      // Exceptions are logged only; the listener receives no callback in that case.
      ErrorUtils.printExceptionInfo(ex);
      ex.printStackTrace();
      Logger.d("ex:" + ex.getMessage());
    }
  }

  /**
   * 查询所有商品
   *
   * @param activity           Activity
   * @param skuDetailsListener ISkuDetailsListener
   */
  public static void querySku(final Activity activity, final List<GoodsIdBean> gameGoogleGoodsList,
                              final ISkuDetailsListener skuDetailsListener) {
    // Entry point for product details when the caller supplies Google ids paired with game goods
    // ids, so results can be mapped back to game ids.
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

      mGameGoodsArray = new String[gameGoogleGoodsList.size()];

      for (int i = 0; i < gameGoogleGoodsList.size(); i++) {
        // Only the Google ids are sent to Play; the pairs are kept for the mapping in
        // handleSkuDetailResultV2.
        mGameGoodsArray[i] = gameGoogleGoodsList.get(i).getGoogleGoodsId();
      }

      // Keeps the caller's list object itself, so later changes the caller makes to it affect the
      // mapping of any query still in flight.
      mGameGoogleGoodsList = gameGoogleGoodsList;

      if (billingClient == null) {

        // Built without auto service reconnection, unlike the timer and queryTicket builders.
        billingClient = BillingClient.newBuilder(activity)
            .setListener((billingResult, list) -> {

            })
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();
      }

      // Connect first if needed, then query; on a setup error the listener gets the response code
      // and debug message.
      if (!billingClient.isReady()) {
        billingClient.startConnection(new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            if (null == billingResult) {
              skuDetailsListener.onFailed("onBillingSetupFinished...null billingResult");
              return;
            }
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();

            Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);

            if (responseCode == BillingResponseCode.OK) {
              requestSkuDetails(skuDetailsListener);
              getBillingConfigAsync();
            } else {
              skuDetailsListener.onFailed("onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            skuDetailsListener.onFailed("querySku...onBillingServiceDisconnected");
          }
        });
      } else {
        requestSkuDetails(skuDetailsListener);
        getBillingConfigAsync();
      }
    } catch (Exception ex) {
      ErrorUtils.printExceptionInfo(ex);
      ex.printStackTrace();
      Logger.d("ex:" + ex.getMessage());
    }
  }

  /**
   * 查询订单
   */
  public static void queryTicket(final Context context) {
    // Manual purchase check that always runs with the result dialog, unlike the timer, which never
    // shows it.
    Log.d(TAG, "ThirdGoogleUtil...queryTicket");
    if (billingClient == null) {
      billingClient = BillingClient.newBuilder(context)
          .setListener((billingResult, list) -> {

          })
          .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
          .enableAutoServiceReconnection()
          .build();
    }

    // Not connected yet: connect and query from the setup callback. Failures are only logged and
    // no dialog is shown.
    if (!billingClient.isReady()) {
      Logger.d("ThirdGoogleUtil...billing client not ready");
      billingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          if (null == billingResult) {
            Logger.d("ThirdGoogleUtil...onBillingSetupFinished... null billingResult");
          }

          Logger.d("ThirdGoogleUtil...onBillingSetupFinished");
          int responseCode = billingResult.getResponseCode();
          String msg = billingResult.getDebugMessage();

          if (responseCode == BillingResponseCode.OK) {
            queryPurchases(context, true);
            getBillingConfigAsync();
          } else {
            Logger.d("ThirdGoogleUtil...onBillingSetupFinished,responseCode:" + responseCode + ",msg:" + msg);
          }
        }

        @Override
        public void onBillingServiceDisconnected() {
          Logger.d("ThirdGoogleUtil...onBillingServiceDisconnected");
        }
      });
    } else {
      Logger.d("ThirdGoogleUtil...ready");
      // Calls startQueryPurchase directly, which is the same call queryPurchases makes.
      startQueryPurchase(context, true);
      getBillingConfigAsync();
    }
  }

  /**
   * 应用评论入口
   *
   * @param activity Activity
   * @param reviewId int 评论入口
   */
  public static void review(Activity activity, int reviewId) {
    Log.d("hgsdk", "ThirdGoogleUtil review type:" + reviewId);
    // 0 selects the in-app review API; any other value opens the store listing.
    if (0 == reviewId) {
      reviewWithGoogleApi(activity);
    } else {
      reviewWithOpenGooglePlayStore(activity);
    }
  }

  /**
   * 商店不可用时的备用方式，通过 ReviewManager 请求 Google Play Review
   *
   * @param activity Activity
   */
  private static void reviewWithBrowser(Activity activity) {
    try {
      // Runs the same in-app review flow as reviewWithGoogleApi. It is reached when the store app
      // is missing or its page cannot be opened.
      ReviewManager manager = ReviewManagerFactory.create(activity);
      Task<ReviewInfo> request = manager.requestReviewFlow();
      request.addOnCompleteListener(task -> {
        Log.d("hgsdk", "request review flow complete .");
        // A failed request is only logged, so the caller sees no difference between success and
        // failure.
        if (task.isSuccessful()) {
          Log.d("hgsdk", "request review flow task success launch ui .");
          ReviewInfo reviewInfo = task.getResult();
          // The completion of launchReviewFlow is only logged.
          Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
          flow.addOnCompleteListener(task2 ->
              Log.d("hgsdk", "request review flow t launch ui end task2 .")
          );
        } else {
          Log.d("hgsdk", "request review flow error.");
        }
      });
    } catch (Throwable e) {
      Log.d("hgsdk", "request review frequest review flow complete .error:" + e.toString());
    }
  }

  /**
   * 使用Google Api请求 Google Play Review
   *
   * @param activity Activity
   */
  private static void reviewWithGoogleApi(Activity activity) {
    try {
      // Requests a ReviewInfo first and launches the flow only if that request succeeded.
      ReviewManager manager = ReviewManagerFactory.create(activity);
      Task<ReviewInfo> request = manager.requestReviewFlow();
      request.addOnCompleteListener(task -> {
        Log.d("hgsdk", "request review flow complete .");
        if (task.isSuccessful()) {
          Log.d("hgsdk", "request review flow task success launch ui .");
          ReviewInfo reviewInfo = task.getResult();
          Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
          flow.addOnCompleteListener(task2 ->
              Log.d("hgsdk", "request review flow t launch ui end task2 .")
          );
        } else {
          Log.d("hgsdk", "request review flow error.");
        }
      });
    } catch (Throwable e) {
      Log.d("hgsdk", e.toString());
    }
  }

  /**
   * 打开 Google Play 评分界面
   *
   * @param activity Activity
   */
  public static void reviewWithOpenGooglePlayStore(Activity activity) {
    try {
      // Checks whether the store app package is installed before building an intent aimed at it.
      boolean googlePlay = checkAppInstalled(activity, "com.android.vending");
      if (!googlePlay) {
        Log.d("hgsdk", "google play store app not exists .");
        reviewWithBrowser(activity);
        return;
      }
      Log.d("hgsdk", "google play store app not exists .");
      // The market URI points at this app's own package name.
      Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
      Intent goToMarket = new Intent(Intent.ACTION_VIEW);
      // Binding the intent to the store package keeps other apps from handling the URI.
      goToMarket.setPackage("com.android.vending");
      goToMarket.setData(uri);
      // NEW_TASK starts the store in its own task rather than on top of this activity's task.
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(goToMarket);
    } catch (Exception ex) {
      // Any exception while launching, for example no activity to handle the intent, falls back to
      // the in-app review flow.
      reviewWithBrowser(activity);
    }
  }

  /**
   * 判断应用是否安装
   *
   * @param context     Context
   * @param packageName String
   * @return boolean
   */
  private static boolean checkAppInstalled(Context context, String packageName) {
    // Empty or null names are reported as not installed, without querying the package manager.
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    PackageManager pkgManager = context.getPackageManager();
    try {
      // Flags 0 ask only for basic package info; NameNotFoundException means not installed and
      // ends in false.
      PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
      if (packageInfo != null) {
        return true;
      }
    } catch (NameNotFoundException e) {
    }
    return false;
  }

  /**
   * 用户计费所在的国家代码
   */
  public static String userBillingCountryCode = "";

  /**
   * 异步获取用户在计费上下文中的国家代码，成功后保存到 userBillingCountryCode
   */
  public static void getBillingConfigAsync() {
    // Needs billingClient to be built and connected; the callers here call it only after a
    // connection is ready.
    Log.d("hgsdk", "getBillingConfigAsync ...");
    try {
      GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
      BillingConfigResponseListener responseListener = new BillingConfigResponseListener() {
        @Override
        public void onBillingConfigResponse(@NonNull BillingResult result, BillingConfig config) {
          // The cached country code is overwritten only on OK with a non-null config; otherwise
          // the previous value, initially "", is kept.
          if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
            String countryCode = config.getCountryCode();
            Log.d("hgsdk", "get billing config success .User country code: " + countryCode);
            userBillingCountryCode = countryCode;
          } else {
            Log.e("hgsdk", "Failed to get billing config: " + result.getDebugMessage());
          }
        }
      };
      // Any Throwable thrown while making the request is logged and swallowed.
      billingClient.getBillingConfigAsync(params, responseListener);
    } catch (Throwable ex) {
      Log.d("hgsdk", "getBillingConfigAsync error:" + ex.toString());
    }
  }


  /**
   * 查询 Google Play 年龄信号
   *
   * @param context Context
   */
  public static void ageSignal(final Context context, OnResultListener onResultListener) {
    Log.d("hgsdk", "ageSignal execute ....");
    try {
      // Uses the application context so the manager does not hold on to an Activity.
      AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(context.getApplicationContext());
      AgeSignalsRequest ageSignalsRequest = AgeSignalsRequest.builder().build();

      // Both outcomes end in handleAgeSignalData, and a failure passes null, so the listener still
      // receives the default result.
      ageSignalsManager.checkAgeSignals(ageSignalsRequest)
          .addOnSuccessListener(result -> {
            Log.d("hgsdk", "ageSignal execute success ....");
            handleAgeSignalData(context, result, onResultListener);
          }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
              Log.d("hgsdk", "ageSignal execute fail ...." + exception.toString());
              DataAnalyzeUtils.googleAgeSignalTrack(context, exception.toString(), "", "", "", "");
              ThirdGoogleUtil.handleAgeSignalData(context, null, onResultListener);
            }
          });
    } catch (Throwable e) {
      // A Throwable during setup is only logged, and in that case the listener is never called.
      Log.d("hgsdk", "age signal error:" + e.toString());
    }
  }

  /**
   * 处理年龄验证签名信息
   *
   * @param ageSignalsResult AgeSignalsResult
   */
  public static void handleAgeSignalData(Context context, AgeSignalsResult ageSignalsResult, OnResultListener onResultListener) {
    Log.d("hgsdk", "ThirdGoogleUtil handleAgeSignalData ");
    // A null result or a null user status yields the default intent: userStatus "0" and every
    // other extra empty.
    if (ageSignalsResult == null) {
      Log.d("hgsdk", "ThirdGoogleUtil handleAgeSignalData ageSignalsResult is null.");
      DataAnalyzeUtils.googleAgeSignalTrack(context, "ageSignalResult is null", "", "", "", "");
      onResultListener.onResult(create("", "", "", "0", ""));
      return;
    }
    String installId = "";
    String mostRecentApprovalDate = "";
    Integer userStatus = ageSignalsResult.userStatus();
    if (userStatus == null) {
      Log.d("hgsdk", "ThirdGoogleUtil handleAgeSignalData userStatus is null.");
      DataAnalyzeUtils.googleAgeSignalTrack(context, "userStatus is null", "", "", "", "");
      onResultListener.onResult(create("", "", "", "0", ""));
      return;
    }
    Integer ageLower = ageSignalsResult.ageLower();
    Integer ageUpper = ageSignalsResult.ageUpper();
    Date date = ageSignalsResult.mostRecentApprovalDate();
    // installId may be null; it is normalised to "" so the extra is never null.
    installId = ageSignalsResult.installId();
    //防止null
    if (TextUtils.isEmpty(installId)) {
      installId = "";
    }
    if (date != null) {
      // The approval date is sent as epoch milliseconds in text form, and stays "" when absent.
      mostRecentApprovalDate = String.valueOf(date.getTime());
    }
    String userStatusStr = String.valueOf(userStatus);
    // Age bounds are Integer objects, so String.valueOf turns a null bound into the text "null",
    // not "".
    String ageLowerStr = String.valueOf(ageLower);
    String ageUpperStr = String.valueOf(ageUpper);
    // The listener is called before tracking, and the approval date is passed to the listener but
    // not to tracking.
    onResultListener.onResult(create(ageLowerStr, ageUpperStr, installId, userStatusStr, mostRecentApprovalDate));
    DataAnalyzeUtils.googleAgeSignalTrack(context, "success", ageLowerStr, ageUpperStr, installId, userStatusStr);
  }

  /**
   * Packs the five age-signal values as String extras under fixed keys; the Intent is only a value
   * holder for the listener.
   */
  private static Intent create(String ageLower, String ageUpper, String installId, String userStatus, String mostRecentApprovalDate) {
    Log.d("hgsdk", "ageLower:" + ageLower);
    Log.d("hgsdk", "ageUpper:" + ageUpper);
    Log.d("hgsdk", "installId:" + installId);
    Log.d("hgsdk", "userStatus:" + userStatus);
    Log.d("hgsdk", "mostRecentApprovalDate:" + mostRecentApprovalDate);
    Intent intent = new Intent();
    intent.putExtra("ageLower", ageLower);
    intent.putExtra("ageUpper", ageUpper);
    intent.putExtra("installId", installId);
    intent.putExtra("userStatus", userStatus);
    intent.putExtra("mostRecentApprovalDate", mostRecentApprovalDate);
    return intent;
  }

  /**
   * 通知HG服务器处理订单
   *
   * @param purchase 商品数据
   */
  public static void handleNotifyOrder(final Context context, final Purchase purchase, final IGoogleOrderListener googleOrderListener) {
    HashMap<String, Object> hashMap = new HashMap<String, Object>();

    // The computed state (0 for PURCHASED, 1 otherwise) is only logged; the map's "status" is
    // always 0.
    int purchaseState = 0;
    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      purchaseState = 1;
    }

    Log.d(TAG, "handleNotifyOrder...purchase.getPurchaseState:" + purchaseState);

    // Amount and currency are fixed at 0 and "", so the verifier must rely on the signature and
    // original JSON.
    hashMap.put("serverAck", true);
    hashMap.put("status", 0);
    hashMap.put("signature", purchase.getSignature());
    hashMap.put("data", purchase.getOriginalJson());
    hashMap.put("amount", 0);
    hashMap.put("currency", "");
    hashMap.put("hgOrderNum", purchase.getAccountIdentifiers().getObfuscatedAccountId());
    hashMap.put("orderId", purchase.getOrderId());

    // The analytics report goes out before verification, whatever the verification result.
    DataAnalyzeUtils.sendTicketToServer(context, null, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google");

    // The listener's result decides in startQueryPurchase whether the purchase is consumed
    // locally.
    GoogleUtil.verifyGoogleReceipts(context, hashMap, googleOrderListener);
  }

  /**
   * 通知游戏服务器奖励点卡订单
   *
   * @param purchase 商品数据
   */
  public static void handleNotifyPointsOrder(final Context context, final Purchase purchase, final IGoogleOrderListener googleOrderListener) {
    // Without cp user info or an access token it returns before calling the listener, so the
    // purchase is left unconsumed.
    Map<String, String> params = ModuleUtils.getCpUserInfo();
    if (params == null) {
      Log.d(TAG, "handleNotifyPointsOrder...do..not..have..cp..userInfo......return");
      return;
    }

    String accessToken = ModuleUtils.getAccessToken();
    if (TextUtils.isEmpty(accessToken)) {
      Log.d(TAG, "handleNotifyPointsOrder...do..not..login...return");
      return;
    }

    HashMap<String, Object> hashMap = new HashMap<String, Object>();

    int purchaseState = 0;
    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
      purchaseState = 1;
    }

    Log.d(TAG, "handleNotifyPointsOrder...purchase.getPurchaseState:" + purchaseState);

    // Built with the same fixed fields as handleNotifyOrder, but without the order number and with
    // the access token added.
    hashMap.put("serverAck", true);
    hashMap.put("status", 0);
    hashMap.put("signature", purchase.getSignature());
    hashMap.put("data", purchase.getOriginalJson());
    hashMap.put("amount", 0);
    hashMap.put("currency", "");
    hashMap.put("orderId", purchase.getOrderId());
    hashMap.put("accessToken", accessToken);

    try {
      Set<Entry<String, String>> ens = params.entrySet();
      // User info entries are copied after the fixed fields, so a user info key such as "status"
      // replaces the value put above.
      for (Map.Entry<String, String> entry : ens) {
        hashMap.put(entry.getKey(), entry.getValue());
      }
    } catch (Throwable tr) {
      Logger.d("handle notify gp throwable:" + tr);
    }

    DataAnalyzeUtils.sendTicketToServer(context, null, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google");

    // Sends the request through the points verification call rather than verifyGoogleReceipts.
    GoogleUtil.verifyGooglePointsReceipts(context, hashMap, googleOrderListener);
  }
}
