/*
 * Runs a payment through ThirdChannel.TAPTAP_PAY with no content view. initData takes the
 * OrderResult passed under "result". showAfter fills in its custom message, game user id and
 * promotion flag from mOrderInfo, then hands it to ThirdController.payThird with this layout
 * wrapped as the listener. Each callback reports to DataAnalyzeUtils first. Cancel is then passed
 * on as code -1 and failure as -2 with the error text. Success goes to notifyPaySuccess and then
 * to record, which keeps the encrypted, serialized feedback in SharedPreferences under a key
 * derived from the order number.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.service.PayService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.EncryptUtil;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * TapTap支付详情
 */
public class PayTapTapLayout extends BaseLayout implements OnPayResultListener {
    /**
     * Set in initData and read by showAfter and every callback, so initData must run before
     * showAfter.
     */
    private OrderResult result;

    public PayTapTapLayout(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        Logger.d("PayTapTapLayout...initData");
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayTapTapLayout...showAfter");
        result.setCustomMsg(result.getHgOrderNum());
        result.setGameUserId(mOrderInfo.getGameUserId());
        // Example: a promotion value of 1 gives true, while 0 or 2 give false.
        result.setPromotionApplicable(mOrderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(mContext, ThirdChannel.TAPTAP_PAY, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0","cancel");
        // 由外层处理支付结果
        notifyPayResult(-1, null);
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0",err);
        notifyPayResult(-2, err);
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"1","success");
        // 由外层处理支付结果
        notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", this.result, "TapTap");
        // Written after the success notice and only on this path; cancel and failure store
        // nothing.
        record(mOrderInfo, feedback);
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Repeats the showAfter call with the already prepared result and a new listener wrapper.
        ThirdController.payThird(mContext, ThirdChannel.TAPTAP_PAY, result, new OnPayListenerCompat(mContext, this));
    }

    /**
     * PayService serializes the order and feedback to JSON, which is encrypted with
     * PayService.KEY_ENCRYPT and written under PayService.getKey of the order number.
     */
    private void record(OrderInfo orderInfo, PayResult feedback) {
        String json = PayService.serialFeedback(orderInfo, feedback);
        ConfigUtil.writeConfig2SharedPreferences(mContext, PayService.getKey(feedback.getHgOrderNum()), EncryptUtil.encrypt(json, PayService.KEY_ENCRYPT));
    }
}
