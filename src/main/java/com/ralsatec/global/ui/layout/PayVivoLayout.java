/*
 * Runs a third-party payment through ThirdController for an order passed in the layout's data map,
 * then relays the outcome. initData must run before showAfter, because it stores the OrderResult
 * that showAfter and every callback read. showAfter launches the payment on ThirdChannel.VIVO with
 * this layout wrapped in OnPayListenerCompat. Each callback records an analytics event with the
 * channel tag and reports success, failure (-2) or cancel (-1); a continue re-launches the same
 * payment.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class PayVivoLayout extends BaseLayout implements OnPayResultListener {

    /**
     * SharedPreferences key whose stored value stays 0 until a tourist login's first successful
     * payment has been announced, then becomes 1.
     */
    public static final String ISPONIT = "isPoint";

    public static final String ISPAY = "ispay";
    private OrderResult result;

    public PayVivoLayout(Activity context) {
        super(context);
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    public void initData(Map<String, Object> datas) {
        super.initData(datas);
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // The order's own number becomes its custom message before the payment starts, so the
        // retry in onPayContinue reuses it already set.
        result.setCustomMsg(result.getHgOrderNum());
        ThirdController.payThird(mContext, ThirdChannel.VIVO, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult feedback) {
        // 中间页最终回调成功
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "1", "success");
        Logger.d("hgsdk", "PayVivoLayout onPaySucceed feedback.getHgOrderNum():" + feedback.getHgOrderNum());
        // Sent on every success, before the tourist check below.
        Global.getInstance().noticePayResult(1, feedback.getHgOrderNum());
        // For a tourist login with the flag still 0, Global is told directly and both flags become
        // 1, so later successes take the else branch through notifyPaySuccess instead.
        if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt()&&ConfigUtil.readConfigFromSharedPreferences(mContext, ISPONIT, 0)==0) {
            Global.getInstance().noticePaySuccess(feedback.getHgOrderNum(), feedback.getAmount(),
                    feedback.getCurrency(), "", result, "VIVO");
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPONIT, 1);
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPAY, 1);
        } else {
            notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", result, "VIVO");
        }
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String err) {
        // 中间页最终回调失败
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "0", err);
        Logger.d("hgsdk", "PayVivoLayout onPayFailed err:" + err);
        notifyPayResult(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, channel.getTag(), "0", "cancel");
        Logger.d("hgsdk", "PayVivoLayout onPayCancel");
        notifyPayResult(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Starts the same order again with a fresh listener wrapper.
        ThirdController.payThird(mContext, ThirdChannel.VIVO, result, new OnPayListenerCompat(mContext, this));
    }
}
