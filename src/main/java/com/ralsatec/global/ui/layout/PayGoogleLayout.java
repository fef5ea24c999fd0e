/*
 * Runs a Google payment for the order passed in as the "result" data param and reports how it
 * ends. Once the layout is shown, it copies the order number into the order's custom message and
 * starts the payment, passing itself wrapped in OnPayListenerCompat to receive the outcome. A
 * cancel is logged and reported at once with -1. A failure is logged and shows a help dialog, and
 * -2 is reported only when that dialog calls back. A success resets the shared failure counter,
 * reports the payment and stores the encrypted feedback locally.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.util.Log;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.service.PayService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.dialog.PayFailedHelpDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.EncryptUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayGoogleLayout extends BaseLayout implements OnPayResultListener {

    public static final String ISPONIT = "isPoint";
    public static final String ISPAY = "ispay";
    /**
     * Shared by every instance: it goes up on each failure and is set back to 0 on any success, so
     * it holds the failures since the last success in this process.
     */
    public static AtomicInteger atomicCount = new AtomicInteger(0);

    private OrderResult result;

    public PayGoogleLayout(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> dataParams) {
        super.initData(dataParams);
        // Every callback and showAfter dereference this order, so initData must run first with an
        // OrderResult under "result".
        result = (OrderResult) getDataParam("result");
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
        // Whatever channel is passed in, this restarts the Google payment for the same order with
        // a fresh listener wrapper.
        ThirdController.payThird(mContext, ThirdChannel.GOOGLE, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "0", "cancel");
        notifyPayResult(-1, null);
    }

    @Override
    public void onPayFailed(ThirdChannel channel, final String err) {
        // The counter is raised before the dialog is posted.
        atomicCount.getAndIncrement();
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "0", err);
        // The help dialog is UI work, so it is posted to the main thread.
        CommonUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                DialogStack.CMap<String, Object> params = DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("iResultListener", new IResultListener() {
                            @Override
                            public void onRet(String param) {
                                Log.d("hgsdk", "pay failed help dialog dismiss..");
                                // The caller hears of the failure only after the help dialog
                                // returns, with the original error text rather than the dialog's
                                // parameter.
                                notifyPayResult(-2, err);
                            }
                        });
                DialogStack.startDialog(mContext, PayFailedHelpDialog.class, params, true);
            }
        });
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult feedback) {
        atomicCount.getAndSet(0);
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "1", "success");
        // Success is reported before the feedback is saved.
        notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", result, "Google");
        record(mOrderInfo, feedback);
    }

    /**
     * 记录反馈信息
     */
    private void record(OrderInfo info, PayResult feedback) {
        String json = PayService.serialFeedback(info, feedback);
        // The entry key comes from the order number, so a repeated success for the same order
        // overwrites the earlier encrypted record.
        ConfigUtil.writeConfig2SharedPreferences(mContext, PayService.getKey(feedback.getHgOrderNum()), EncryptUtil.encrypt(json, PayService.KEY_ENCRYPT));
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // The order number is set as the custom message before each payment starts.
        result.setCustomMsg(result.getHgOrderNum());
        ThirdController.payThird(mContext, ThirdChannel.GOOGLE, result, new OnPayListenerCompat(mContext, this));
    }
}
