/*
 * Pays an order that already exists through the MTS third-party channel. showAfter copies the
 * order number, game user id and promotion flag into the passed-in OrderResult and hands it to
 * ThirdController, with this layout wrapped in OnPayListenerCompat as listener. Each callback
 * reports its outcome to analytics and to the layout's pay result, and a success is also stored as
 * encrypted feedback.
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

public class PayMTSLayout extends BaseLayout implements OnPayResultListener {

    private OrderResult result;


    public PayMTSLayout(Activity activity) {
        super(activity);
    }

    public static final String ISPAY = "ispay";
    public static final String ISPONIT = "isPoint";


    @Override
    protected int getContentViewId() {
        // No view of its own; the layout only drives the channel.
        return 0;
    }


    @Override
    public void initData(Map<String, Object> param) {
        super.initData(param);
        Logger.d("PayOneStoreLayout...initData");
        // Must be supplied under "result"; showAfter dereferences it without a check.
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayOneStoreLayout...showAfter");
        result.setCustomMsg(result.getHgOrderNum());
        result.setGameUserId(mOrderInfo.getGameUserId());
        // Promotion applies only when the order info's value is exactly 1.
        result.setPromotionApplicable(mOrderInfo.getPromotionApplicable() == 1);

        ThirdController.payThird(mContext,ThirdChannel.MTS_PAY,result,new OnPayListenerCompat(mContext,PayMTSLayout.this));

    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult payResult) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"1","success");
        notifyPaySuccess(payResult.getHgOrderNum(),payResult.getAmount(),payResult.getCurrency(),"",result,"MTS");
        // Stored after the success has been reported, keyed by the order number.
        record(mOrderInfo,payResult);
    }

    /**
     * Serializes order and payment result, encrypts them with PayService.KEY_ENCRYPT and writes
     * them to shared preferences under a key derived from the order number.
     */
    private void record(OrderInfo info, PayResult payResult) {
        String feedback = PayService.serialFeedback(info, payResult);
        ConfigUtil.writeConfig2SharedPreferences(mContext,
                PayService.getKey(payResult.getHgOrderNum()),
                EncryptUtil.encrypt(feedback, PayService.KEY_ENCRYPT));

    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String msg) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0",msg);
        // Failure is reported as -2 with the channel's message; cancel below uses -1 with no
        // message.
        notifyPayResult(-2,msg);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0","cancel");
        notifyPayResult(-1,null);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        // Relaunches the same channel with the same, already filled OrderResult.
        ThirdController.payThird(mContext,ThirdChannel.MTS_PAY,result,new OnPayListenerCompat(mContext,PayMTSLayout.this));
    }

}
