/*
 * Runs a payment through ThirdChannel.SAMSUNG_PAY with no content view or toolbar. initData takes
 * the OrderResult passed under "result". showAfter fills in its custom message, game user id and
 * promotion flag from mOrderInfo, then hands it to ThirdController.payThird with this layout
 * wrapped in OnPayListenerCompat. Each callback reports the outcome to DataAnalyzeUtils first.
 * Cancel is then passed on as code -1, failure as -2 with the error text, and success to
 * notifyPaySuccess with the feedback's order number, amount and currency.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.util.AttributeSet;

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
 * Samsung支付详情
 */
public class PaySamsungLayout extends BaseLayout implements OnPayResultListener {

    /**
     * Set in initData; showAfter and every callback read it, so initData has to run first.
     */
    private OrderResult result;

    public PaySamsungLayout(Activity context) {
        super(context);
    }

    /**
     * The AttributeSet constructors only forward to BaseLayout and add nothing of their own.
     */
    public PaySamsungLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaySamsungLayout(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    public void initData(Map<String, Object> map) {
        super.initData(map);
        Logger.d("PayRuStoreLayout...initData");
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayRuStoreLayout...showAfter");
        result.setCustomMsg(result.getHgOrderNum());
        result.setGameUserId(mOrderInfo.getGameUserId());
        // True only when getPromotionApplicable() returns exactly 1.
        result.setPromotionApplicable(mOrderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(mContext, ThirdChannel.SAMSUNG_PAY, result, new OnPayListenerCompat(mContext, this));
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
        // Reports "1" for success, where cancel and failure report "0".
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"1","success");
        // 由外层处理支付结果
        notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", this.result, "Samsung");
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Continuing resends the same prepared result through a new listener wrapper.
        ThirdController.payThird(mContext, ThirdChannel.SAMSUNG_PAY, result, new OnPayListenerCompat(mContext, this));
    }
}
