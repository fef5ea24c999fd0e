/*
 * Gives core code access to Google Play services: an availability check, product-detail queries,
 * the timed and on-demand search for unfinished purchases, the billing country, the age signal,
 * and reports of finished purchases to the server. Every call into ThirdGoogleUtil sits in a catch
 * of Throwable, so a missing library becomes an onFailed call, a log line or an empty string.
 * Product queries first post the game goods ids to PAY_GP_LIST, map them with GoodsIdsResult, and
 * then ask Play Billing. Purchase reports go through notifyOrder, which turns the server reply
 * into "success" or "fail".
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.GoodsIdBean;
import com.ralsatec.global.bean.GpAgeSignalBean;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.GooglePlayOrder;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IGoogleOrderListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.third.google.ThirdGoogleUtil;
import com.ralsatec.global.ui.dialog.CustomToastDialog;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Facade of the Google Play module (third/google/ThirdGoogleUtil, Play Billing, Play age
 * signals) for core code, and the server calls that report Google purchases. Every call into
 * the module is guarded, so a build without the Google libraries only loses the feature.
 */
public class GoogleUtil {
    private static final String TAG = "hgsdk." + GoogleUtil.class.getSimpleName();

    /**
     * True only when Play services report SUCCESS; any other status, or a throw such as a missing
     * Play services class, gives false.
     */
    public static boolean isGooglePlayValid(Context context) {
        try {
            return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            Logger.d(TAG, "isGooglePlayValid: " + e);
            return false;
        }
    }

    /**
     * Product details of game goods ids: the server maps them to Play product ids (an id it does
     * not map is queried as it is), then Play Billing is asked.
     */
    public static void getSkuDetailsList(final Activity activity, final List<String> goodsList,
                                         final ISkuDetailsListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The ids travel as one comma-separated string; for example, ["g1", "g2"] becomes "g1,g2".
        params.put("goodsIds", TextUtils.join(",", goodsList));
        ConnectionUtils.doAsyncPostRequest(activity, URLConstants.URL.PAY_GP_LIST.url(), params,
                new ResponseHandler<GoodsIdsResult>() {
                    @Override
                    public GoodsIdsResult getResponseResultObject() {
                        return new GoodsIdsResult();
                    }

                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                        // A failed mapping does not stop the query: with no map, every id is
                        // looked up in Play Billing as it is.
                        Logger.d(TAG, "getSkuDetailsList goods map failed: " + errMsg);
                        querySku(activity, GoodsIdsResult.map(goodsList, null), listener);
                    }

                    @Override
                    public void onSuccess(GoodsIdsResult result, boolean isCache) {
                        // Ids found in the server map are swapped for their Play product ids, and
                        // the rest pass through unchanged.
                        querySku(activity, GoodsIdsResult.map(goodsList, result.googleIds), listener);
                    }
                });
    }

    /**
     * Shared by both mapping outcomes; a throw from the module, such as missing billing classes,
     * is reported through listener.onFailed with the exception message.
     */
    private static void querySku(Activity activity, List<GoodsIdBean> goods, ISkuDetailsListener listener) {
        try {
            ThirdGoogleUtil.querySku(activity, goods, listener);
        } catch (Throwable e) {
            listener.onFailed("google billing not available: " + e.getMessage());
        }
    }

    /**
     * Product details of Play product ids, asked of Play Billing directly.
     */
    public static void queryChannelSku(Activity activity, List<String> goodsList, ISkuDetailsListener listener) {
        // Skips the server mapping, so the ids given must already be Play product ids.
        try {
            ThirdGoogleUtil.queryChannelSku(activity, goodsList, listener);
        } catch (Throwable e) {
            listener.onFailed("google billing not available: " + e.getMessage());
        }
    }

    /**
     * Starts the periodic query of unfinished purchases.
     */
    public static void startQueryTimer(Context context) {
        try {
            // Without the module, the timer never starts and only a log line is written.
            ThirdGoogleUtil.startQueryTimer(context);
        } catch (Throwable e) {
            Logger.d(TAG, "startQueryTimer: " + e);
        }
    }

    /**
     * Looks for unfinished purchases and tells the user the result (showTicketResultDialog).
     */
    public static void queryTicket(Context context) {
        try {
            ThirdGoogleUtil.queryTicket(context);
        } catch (Throwable e) {
            Logger.d(TAG, "queryTicket: " + e);
        }
    }

    /**
     * Country of the user's Play billing account, "" until Play Billing has told it.
     */
    public static String getUserBillingCountryCode() {
        try {
            // Reading the module's static field also loads the module class, so a missing module
            // is caught below and yields ""; a null code also becomes "".
            String code = ThirdGoogleUtil.userBillingCountryCode;
            return code == null ? "" : code;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * @param found 1 when unfinished purchases were found (they are delivered by the query
     *              timer), 0 when there are none
     */
    public static void showTicketResultDialog(final Context context, final int found) {
        // Posted to the main looper because the dialog is UI work, which lets callers on any
        // thread use this method; any found value other than 1 shows the none-found text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    CustomToastDialog.showToast(context, found == 1
                            ? "Unfinished purchases found, they will be delivered shortly."
                            : "No unfinished purchases found.");
                } catch (Throwable e) {
                    Logger.d(TAG, "showTicketResultDialog: " + e);
                }
            }
        });
    }

    /**
     * Reads the Play age signal and reports it to the server (age verification is on).
     */
    public static void startGoogleAgeSignal(final Activity activity) {
        try {
            // The module answers through an Intent whose string extras carry the signal fields.
            ThirdGoogleUtil.ageSignal(activity, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    JSONObject extra = new JSONObject();
                    try {
                        // Each of the five fields is copied into the JSON body, with a missing
                        // extra becoming "", so the body carries all five keys.
                        for (String key : new String[]{"ageLower", "ageUpper", "installId", "userStatus", "mostRecentApprovalDate"}) {
                            String value = data.getStringExtra(key);
                            extra.put(key, value == null ? "" : value);
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "age signal json: " + e);
                    }
                    // The server reply is only logged; nothing is passed back to the caller.
                    HttpApi.getInstance().usaAgeVerify(activity, extra,
                            new ResponseHandlerAdapter<GpAgeSignalBean>(GpAgeSignalBean.class) {
                                @Override
                                public void onFailure(int statusCode, String errMsg) {
                                    Logger.d(TAG, "usaAgeVerify failed: " + errMsg);
                                }

                                @Override
                                public void onSuccess(GpAgeSignalBean result, boolean isCache) {
                                    Logger.d(TAG, "usaAgeVerify code=" + result.getCode());
                                }
                            });
                }
            });
        } catch (Throwable e) {
            // A missing module, or a throw while starting the signal request, is only logged.
            Logger.d(TAG, "startGoogleAgeSignal: " + e);
        }
    }

    /**
     * Reports a purchase (NOTIFY_ORDER); the listener gets "success" when the server accepted it,
     * otherwise "fail".
     */
    public static void verifyGoogleReceipts(Context context, HashMap<String, Object> params, IGoogleOrderListener listener) {
        // Both verify methods share notifyOrder and differ only in the endpoint.
        notifyOrder(context, URLConstants.URL.NOTIFY_ORDER, params, listener);
    }

    /**
     * Reports a points-shop purchase (NOTIFY_POINTS_ORDER), answered like verifyGoogleReceipts.
     */
    public static void verifyGooglePointsReceipts(Context context, HashMap<String, Object> params, IGoogleOrderListener listener) {
        notifyOrder(context, URLConstants.URL.NOTIFY_POINTS_ORDER, params, listener);
    }

    private static void notifyOrder(Context context, URLConstants.URL url, HashMap<String, Object> params,
                                    final IGoogleOrderListener listener) {
        ConnectionUtils.doAsyncPostRequest(context, url.url(), params, new ResponseHandler<GooglePlayOrder>() {
            @Override
            public GooglePlayOrder getResponseResultObject() {
                return new GooglePlayOrder();
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                Logger.d(TAG, "notifyOrder failed code=" + statusCode + ", err=" + errMsg);
                // A transport or server failure reports "fail" with no order object; a null
                // listener is skipped on both paths.
                if (listener != null) {
                    listener.onRet("fail", null);
                }
            }

            @Override
            public void onSuccess(GooglePlayOrder result, boolean isCache) {
                Logger.d(TAG, "notifyOrder code=" + result.getCode() + ", msg=" + result.getMsg());
                if (listener != null) {
                    // Code 0 means the server accepted the purchase. Any other code still hands
                    // back the parsed order; for example, code 1 gives onRet("fail", result).
                    listener.onRet(result.getCode() == 0 ? "success" : "fail", result);
                }
            }
        });
    }

    /**
     * Reply of PAY_GP_LIST: "list" under "data" holds items of the game goods id ("gameGoodsId")
     * and its Play product id ("googleGoodsId"), the names GoodsIdBean and SkuDetailBean use.
     */
    public static class GoodsIdsResult extends Result {
        /**
         * Maps each game goods id to its Play product id; filled by parseJson and read by map.
         */
        final HashMap<String, String> googleIds = new HashMap<>();

        @Override
        public void parseJson(JSONObject json) {
            // The base Result fields are parsed first; a null object or a missing "list" array
            // then leaves the map empty.
            super.parseJson(json);
            if (json == null) {
                return;
            }
            JSONArray array = json.optJSONArray("list");
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String gameId = item.optString("gameGoodsId", "");
                String googleId = item.optString("googleGoodsId", "");
                // Non-object entries and items lacking either id are skipped, and a repeated game
                // id keeps the last Play id seen.
                if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(googleId)) {
                    googleIds.put(gameId, googleId);
                }
            }
        }

        /**
         * Builds one GoodsIdBean per requested id, in request order, falling back to the game id
         * when no Play id is known. For example, ["g1", "g2"] with the map {g1: "p1"} gives (g1,
         * p1) and (g2, g2). A null map, as after a failed request, keeps every id as it is.
         */
        static List<GoodsIdBean> map(List<String> goodsList, HashMap<String, String> googleIds) {
            List<GoodsIdBean> list = new ArrayList<>();
            for (String id : goodsList) {
                String googleId = googleIds == null ? null : googleIds.get(id);
                list.add(new GoodsIdBean(id, TextUtils.isEmpty(googleId) ? id : googleId));
            }
            return list;
        }
    }
}
