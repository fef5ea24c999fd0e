/*
 * Places a payment order with the server and, when that succeeds, opens the layout that drives the
 * chosen payment channel. tryOrder builds the URL, the request parameters and an empty result
 * object of the class chosen for the channel's type. It then posts the request asynchronously and
 * logs analytics in both callbacks. A successful response goes to notifyOrderSuccess, which checks
 * the result code, starts a layout picked by PayType and reports success; any failure goes to
 * notifyOrderFail. Callers learn the outcome through OnOrderListener.
 */
package com.ralsatec.global.third.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.MyCardResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.ui.layout.PayAptoideLayout;
import com.ralsatec.global.ui.layout.PayBazaarLayout;
import com.ralsatec.global.ui.layout.PayGoogleLayout;
import com.ralsatec.global.ui.layout.PayHmsLayout;
import com.ralsatec.global.ui.layout.PayMTSLayout;
import com.ralsatec.global.ui.layout.PayMoreLayout;
import com.ralsatec.global.ui.layout.PayOneStoreLayout;
import com.ralsatec.global.ui.layout.PayOppoLayout;
import com.ralsatec.global.ui.layout.PayRuStoreLayout;
import com.ralsatec.global.ui.layout.PaySamsungLayout;
import com.ralsatec.global.ui.layout.PayTapTapLayout;
import com.ralsatec.global.ui.layout.PayVivoLayout;
import com.ralsatec.global.ui.layout.PayWebLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

public class PayOrderHelper {

    /**
     * The failure is recorded in analytics before the null check, so it is logged even when no
     * listener is given. resultCode -2 always marks the failure, and code is passed on as
     * statusCode.
     */
    private static void notifyOrderFail(Activity mContext, int code, String msg, OnOrderListener onOrderListener) {
        Logger.d("notifyOrderFail");
        DataAnalyzeUtils.payError(mContext, "g_p_notifyOrderFail", msg);
        if (onOrderListener == null) {
            return;
        }
        onOrderListener.onResult(-2, msg, code);
    }

    /**
     * 调用本地支付
     */
    private static void notifyOrderSuccess(Activity mContext, PayChannel channel, OrderInfo info, OnOrderListener onOrderListener, Result result) {
        Logger.d("notifyOrderSuccess");
        // A response with no result or with a non-zero code counts as a failure. A null result
        // yields status -1 and a null message.
        if (result == null || result.getCode() != 0) {
            Logger.d("notifyOrderSuccess result == null || result.getCode() != 0");
            notifyOrderFail(mContext,
                    result == null ? -1 : result.getCode(),
                    result == null ? null : result.getMsg(),
                    onOrderListener);
        } else {
            // For a PayChannelTree this is the selected child's type, so the switch sees a
            // concrete type such as MYCARDPOINT rather than the group type MY_CARD.
            PayType payType = channel.getType();
            DataAnalyzeUtils.callThirdPay(mContext, payType.getDefName());
            Class<? extends com.ralsatec.global.ui.layout.manager.BaseLayout> clz = null;
            switch (payType) {
                // Each store case passes the order info as "data" and the result as "result". The
                // cast to OrderResult needs the result class that tryOrder chose for these types
                // to be OrderResult; otherwise a ClassCastException is thrown.
                case HMS: {
                    Logger.d("notifyOrderSuccess...HMS");
                    clz = PayHmsLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case VIVO: {
                    Logger.d("notifyOrderSuccess...VIVO");
                    clz = PayVivoLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case OPPO: {
                    Logger.d("notifyOrderSuccess...OPPO");
                    clz = PayOppoLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case GOOGLE_PLAY: {
                    Logger.d("notifyOrderSuccess...GOOGLE_PLAY");
                    clz = PayGoogleLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case TAPTAP_PAY: {
                    clz = PayTapTapLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case ONE_STORE: {
                    Logger.d("notifyOrderSuccess...ONE_STORE");
                    clz = PayOneStoreLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case BAZAAR: {
                    clz = PayBazaarLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case MTS_PAY: {
                    clz = PayMTSLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case RUSTORE_PAY: {
                    clz= PayRuStoreLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case SAMSUNG_PAY: {
                    clz= PaySamsungLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                case APTOIDE_PAY: {
                    clz = PayAptoideLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                // MY_CARD and its child types open a web layout. It receives URLs and order fields
                // read from a MyCardResult instead of the result object itself.
                case MY_CARD:
                case MYCARDBILLING_ZH839:
                case MYCARDBILLING_SNDH:
                case MYCARDBILLING_TGD:
                case MYCARDBILLING_YT:
                case MYCARDBILLING_WB:
                case MYCARDBILLING_YC:
                case MYCARDPOINT:
                case MYCARDINGAME: {
                    clz = PayWebLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("url", ((MyCardResult) result).getOrderUrl())
                            .putNew("url_guard", ((MyCardResult) result).getCallbackUrl())
                            .putNew("url_failed", ((MyCardResult) result).getFailedCallbackUrl())
                            .putNew("hgOrderNum", ((MyCardResult) result).getHgOrderNum())
                            .putNew("amount", ((MyCardResult) result).getAmount())
                            .putNew("currency", ((MyCardResult) result).getCurrency())
                            .putNew("goodsId", ((MyCardResult) result).getGoodsId()), true);
                    break;
                }
                // WEB_PAY shares MORE's layout. WEB_PAY is also what PayType.fromType returns for
                // an unknown id flagged as a web payment.
                case WEB_PAY:
                case MORE: {
                    clz = PayMoreLayout.class;
                    LayoutStack.startLayout(mContext, clz, LayoutStack.createParams()
                            .putNew("data", info)
                            .putNew("result", (OrderResult) result), true);
                    break;
                }
                // Any other type, including __MAX__, is reported as a failure. The method returns
                // before the analytics call and the success callback.
                default:
                    notifyOrderFail(mContext, -1, "Unsupport pay channel!", onOrderListener);
                    return;
            }
            // Any result that is not an OrderResult is taken to be a MyCardResult. Exceptions from
            // the analytics call are only printed, so they never block the success callback.
            try {
                if (result instanceof OrderResult) {
                    DataAnalyzeUtils.generateOrderToPay(mContext, (OrderResult) result, info, payType.getDefName(), "1", "success");
                }
                else {
                    DataAnalyzeUtils.generateOrderToPay(mContext, (MyCardResult) result, info, payType.getDefName(), "1", "success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (onOrderListener == null) {
                return;
            }
            onOrderListener.onResult(0, null, 0);
        }
    }

    public static void tryOrder(Activity mContext, final PayChannel channel, final OrderInfo info, final OnOrderListener onOrderListener) {
        // All three lookups use channel.getType(), which for a tree is the selected child's type.
        URLConstants.URL charge = PayTypeHelper.getChargeAction(channel.getType());
        Class<? extends Result> clz = PayTypeHelper.getChargeResultClass(channel.getType());
        HashMap<String, Object> params = PayTypeHelper.getRequestParams(channel, info);
        try {
            DataAnalyzeUtils.getOrderInfo(mContext, null, info, channel.getType().getDefName());
            // newInstance needs an accessible no-argument constructor. Its failures land in the
            // catch blocks below and are reported through notifyOrderFail with status -1.
            final Result result = clz.newInstance();
            // The same result instance is returned from getResponseResultObject and read again in
            // onFailure for its code and message.
            ConnectionUtils.doAsyncPostRequest(mContext, charge.url(), params, new ResponseHandler<Result>() {
                @Override
                public Result getResponseResultObject() {
                    return result;
                }

                @Override
                public void onFailure(int statusCode, String errMsg) {
                    String err = errMsg;
                    // When the result carries this code and a non-empty message, that message
                    // replaces errMsg for the listener. The analytics call below still receives
                    // the original errMsg.
                    if (result.getCode() == 142000001 && !TextUtils.isEmpty(result.getMsg())) {
                        err = result.getMsg();
                    }
                    // The analytics call casts the result to the class matching the type group:
                    // MyCardResult for MY_CARD and its children, OrderResult for every other type.
                    switch (channel.getPayChannel().getType()) {
                        case MY_CARD:
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME: {
                            DataAnalyzeUtils.generateOrderResult(mContext, (MyCardResult) result, info, channel.getType().getDefName(), "0", errMsg);
                            break;
                        }
                        default: {
                            DataAnalyzeUtils.generateOrderResult(mContext, (OrderResult) result,
                                    info, channel.getType().getDefName(), "0", errMsg);
                            break;
                        }
                    }
                    Logger.d("tryOrder onFailure statusCode=" + statusCode + ", err=" + err);
                    notifyOrderFail(mContext, statusCode, err, onOrderListener);
                }

                @Override
                public void onSuccess(Result result, boolean isNeedUpdateCache) {
                    switch (channel.getPayChannel().getType()) {
                        case MY_CARD:
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME: {
                            DataAnalyzeUtils.generateOrderResult(mContext, (MyCardResult) result, info, channel.getType().getDefName(), "1", "success");
                            break;
                        }
                        default: {
                            DataAnalyzeUtils.generateOrderResult(mContext, (OrderResult) result,
                                    info, channel.getType().getDefName(), "1", "success");
                            break;
                        }
                    }
                    // This runs after the analytics record, so an order that then fails the code
                    // check in notifyOrderSuccess still has a success result logged here.
                    notifyOrderSuccess(mContext, channel, info, onOrderListener, result);
                }
            });
        } catch (InstantiationException e) {
            e.printStackTrace();
            notifyOrderFail(mContext, -1, e.getMessage(), onOrderListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            notifyOrderFail(mContext, -1, e.getMessage(), onOrderListener);
        }
    }

    /**
     * resultCode is 0 on success and -2 on failure. On failure statusCode is the status from the
     * request callback or result, or -1 for local errors; on success it is 0.
     */
    public interface OnOrderListener {
        void onResult(int resultCode, String errMsg, int statusCode);
    }
}
