/*
 * Starts Aptoide payment for an order once the layout is shown, and turns the channel's result
 * into analytics events and the base class's pay notices. It has no view of its own (both ids 0).
 * Results come back through OnPayListenerCompat, so a cancel can first show a tip dialog; choosing
 * to continue there starts the same payment again with a new wrapper.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * 使用第三方支付
 */
public class PayAptoideLayout extends BaseLayout implements OnPayResultListener {

    private OrderResult result;

    public PayAptoideLayout(Activity context) {
        super(context);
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
    public void initData(Map<String, Object> serializable) {
        super.initData(serializable);
        Logger.d("PayAptoideLayout...initData");

        // The order must be passed under "result", because showAfter dereferences it without a
        // check.
        result = (OrderResult) getDataParam("result");
    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayAptoideLayout...showAfter");
        // The order number is copied into the custom message, and the game user id comes from the
        // base class's mOrderInfo.
        result.setCustomMsg(result.getHgOrderNum());
        result.setGameUserId(mOrderInfo.getGameUserId());
        ThirdController.payThird(mContext, ThirdChannel.APTOIDE_PAY, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "0", "cancel");
        // Cancel is reported as code -1 with no message, and failure as -2 with the channel's
        // message. Analytics record "0" for both outcomes and "1" for success.
        notifyPayResult(-1, null);
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult payResult) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "1",
                                        "success");
        notifyPaySuccess(payResult.getHgOrderNum(), payResult.getAmount(), payResult.getCurrency(), "", result, "Aptoide");
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String msg) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "0", msg);
        notifyPayResult(-2, msg);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        ThirdController.payThird(mContext, ThirdChannel.APTOIDE_PAY, result, new OnPayListenerCompat(mContext, this));
    }
}
