/*
 * Runs an HMS payment for the order passed in as "result" and confirms it with the server before
 * it reports success. showAfter starts the payment, and the outcome comes back through
 * OnPayListenerCompat to the four listener methods here. Cancel and failure are logged with the
 * fixed tag "HMS Pay" and reported at once as -1 or -2. On success, the purchase fields are posted
 * to the HMS notify URL while a progress indicator shows. The final success or failure is reported
 * only from that request's response. Meanwhile a pay result of 1 is sent to Global right away, and
 * the encrypted feedback is stored locally.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.service.PayService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.EncryptUtil;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayHmsLayout extends BaseLayout implements OnPayResultListener {

    private OrderResult orderResult;
    /**
     * These preference keys hold once-only flags. For a tourist login, the first payment the
     * server accepts sets both to 1.
     */
    public static final String ISPONIT = "isPoint";
    public static final String ISPAY = "ispay";

    public PayHmsLayout(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> dataParams) {
        super.initData(dataParams);
        Logger.d("PayHmsLayout...initData");
        orderResult = (OrderResult) getDataParam("result");
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // This restarts the HMS payment for the same order, whatever channel is passed in.
        ThirdController.payThird(mContext, ThirdChannel.HMS, orderResult, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(mContext, orderResult, mOrderInfo, "HMS Pay", "0", "cancel");
        notifyPayResult(-1, null);
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String err) {
        DataAnalyzeUtils.thirdPayResult(mContext, orderResult, mOrderInfo, "HMS Pay", "0", err);
        notifyPayResult(-2, err);
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, final PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(mContext, orderResult, mOrderInfo, "HMS Pay", "1", "success");
        Logger.d("PayHmsLayout...onPaySucceed");
        Map<String, Object> params = new HashMap<>();
        params.put("status", feedback.getStatus());
        params.put("signature", feedback.getSignature());
        params.put("data", feedback.getData());
        params.put("amount", feedback.getAmount());
        params.put("currency", feedback.getCurrency());
        params.put("hgOrderNum", feedback.getHgOrderNum());
        // Both response branches close this progress indicator before they report anything.
        showProgress();
        // The request is asynchronous, so the noticePayResult and record calls below run before
        // the server answers.
        ConnectionUtils.doAsyncPostRequest(
                mContext, URLConstants.URL.NOTIFY_HMS_ORDER.url(),
                params, new ResponseHandler<Result>() {

                    @Override
                    public Result getResponseResultObject() {
                        return new Result();
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        Logger.d("", "NotifyOrder onFailure code=" + code + ", err=" + err);
                        closeProgress();
                        notifyPayResult(-2, err);
                    }

                    @Override
                    public void onSuccess(Result result, boolean isLimit) {
                        Logger.d("", "NotifyOrder onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                        closeProgress();
                        // A code of 0 means the server accepted the purchase. Any other code is
                        // reported as failure with the server's message.
                        if (result.getCode() == 0) {
                            // Once the server accepts, the preference keyed by the raw order
                            // number is removed.
                            ConfigUtil.removeConfigFromSharedPreferences(mContext, feedback.getHgOrderNum());
                            // A missing "isPoint" reads as 0. So a tourist's first accepted
                            // payment takes this branch: noticePaySuccess, then both flags set to
                            // 1, then an early return. For example, on a tourist's second payment
                            // "isPoint" is 1, so the code falls through to notifyPaySuccess.
                            if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() &&
                                    ConfigUtil.readConfigFromSharedPreferences(mContext, ISPONIT, 0) == 0) {
                                Global.getInstance().noticePaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", orderResult, "HMS");
                                ConfigUtil.writeConfig2SharedPreferences(mContext, ISPONIT, 1);
                                ConfigUtil.writeConfig2SharedPreferences(mContext, ISPAY, 1);
                                return;
                            }
                            // Non-tourist logins, and tourists whose flag is already set, get the
                            // layout's normal success report.
                            notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", orderResult, "HMS");
                        } else {
                            notifyPayResult(-2, result.getMsg());
                        }
                    }
                });
        // This is sent as soon as the request is queued, whatever the server later answers.
        Global.getInstance().noticePayResult(1, feedback.getHgOrderNum());
        // The feedback is saved even if the server later rejects the order, so a record survives a
        // failed notify.
        record(mOrderInfo, feedback);
    }

    /**
     * 记录反馈信息
     */
    private void record(OrderInfo info, PayResult feedback) {
        String json = PayService.serialFeedback(info, feedback);
        ConfigUtil.writeConfig2SharedPreferences(mContext, PayService.getKey(feedback.getHgOrderNum()), EncryptUtil.encrypt(json, PayService.KEY_ENCRYPT));
    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayHmsLayout...showAfter");
        // The custom message must carry the order number before the payment starts, as on the
        // Google path.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(mContext, ThirdChannel.HMS, orderResult, new OnPayListenerCompat(mContext, this));
    }

}
