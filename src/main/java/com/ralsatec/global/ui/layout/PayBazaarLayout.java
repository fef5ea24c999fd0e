/*
 * Runs Bazaar payment for an order once the layout is shown and reports results through
 * OnPayListenerCompat. On success it does not call notifyPaySuccess; instead it posts result 0 for
 * the order number through Global and stores a record of the purchase. Cancel and failure go to
 * notifyPayResult as -1 and -2. A continue choice from the cancel dialog restarts the payment.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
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
 * 使用第三方支付
 */
public class PayBazaarLayout extends BaseLayout implements OnPayResultListener {

    public static final String ISPAY = "ispay";
    public static final String ISPONIT = "isPoint";
    private OrderResult result;

    public PayBazaarLayout(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void initData(Map<String, Object> serializable) {
        super.initData(serializable);
        // The order must be set under "result" before showAfter, which uses it without a check.
        result = (OrderResult) getDataParam("result");
    }

    @Override
    public void showAfter() {
        super.showAfter();
        result.setCustomMsg(result.getHgOrderNum());
        ThirdController.payThird(mContext, ThirdChannel.BAZAAR, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "0", "cancel");
        notifyPayResult(-1, null);
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult payResult) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "1",
                                        "success");
        // The success code 0 goes out before the record is written.
        Global.getInstance().noticePayResult(0, payResult.getHgOrderNum());
        record(mOrderInfo, payResult);
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String msg) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, thirdChannel.getTag(), "0", msg);
        notifyPayResult(-2, msg);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        ThirdController.payThird(mContext, ThirdChannel.BAZAAR, result, new OnPayListenerCompat(mContext, this));
    }

    /**
     * Serializes the order and payment to JSON with PayService.serialFeedback and encrypts it with
     * PayService.KEY_ENCRYPT. The result is stored in shared preferences under PayService.getKey
     * of the order number. Each order number therefore has its own entry, and a second write for
     * the same number replaces the first.
     */
    private void record(OrderInfo orderInfo, PayResult payResult) {
        Logger.d("record orderNum:" + payResult.getHgOrderNum());
        String json = PayService.serialFeedback(orderInfo, payResult);
        Logger.d("record json:" + json);
        ConfigUtil.writeConfig2SharedPreferences(mContext, PayService.getKey(payResult.getHgOrderNum()), EncryptUtil.encrypt(json, PayService.KEY_ENCRYPT));
    }
}
