/*
 * Runs a payment through ThirdChannel.OPPO with no content view of its own. initData takes the
 * OrderResult passed under "result". showAfter copies the platform order number into its custom
 * message and hands it to ThirdController.payThird, wrapping this layout in OnPayListenerCompat so
 * the outcome comes back through the OnPayResultListener callbacks. Each callback first reports to
 * DataAnalyzeUtils.thirdPayResult, with "1" on success and "0" otherwise. It then passes cancel on
 * as code -1 and failure as -2 with the error text. On success, a tourist login whose isPoint flag
 * is still 0 goes through Global.noticePaySuccess and sets the flags; any other success goes to
 * notifyPaySuccess.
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

/**
 * OPPO支付详情
 */
public class PayOppoLayout extends BaseLayout implements OnPayResultListener {
    /**
     * Set in initData and read by showAfter and by every callback, so initData has to run before
     * showAfter.
     */
    private OrderResult result;

    /**
     * SharedPreferences key compared with 0 in onPaySucceed; it is written as 1 together with
     * ISPAY after a tourist's first counted success.
     */
    public final static String ISPONIT = "isPoint";
    public final static String ISPAY = "ispay";


    public PayOppoLayout(Activity context) {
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
    public void initData(Map<String, Object> map) {
        super.initData(map);
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showAfter() {
        super.showAfter();
        result.setCustomMsg(result.getHgOrderNum());
        // The same call is repeated by onPayContinue with the same result object, so a continued
        // payment reuses the stamped order.
        ThirdController.payThird(mContext, ThirdChannel.OPPO, result, new OnPayListenerCompat(mContext, this));
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0","cancel");
        Logger.d("hgsdk", "PayOppoLayout onPayCancel");
        // 由外层处理支付结果
        notifyPayResult(-1, null);
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"0",err);
        Logger.d("hgsdk", "PayOppoLayout onPayFailed err:" + err);
        // 由外层处理支付结果
        notifyPayResult(-2, err);
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(mContext,result,mOrderInfo,thirdChannel.getTag(),"1","success");
        Logger.d("hgsdk", "PayOppoLayout onPaySucceed feedback.getHgOrderNum():" + feedback.getHgOrderNum());
        // 由外层处理支付结果
        Global.getInstance().noticePayResult(1, feedback.getHgOrderNum());
        // Example: a tourist login with isPoint still 0 takes the first branch and writes 1, so
        // that tourist's next success reads 1 and goes to notifyPaySuccess instead. Non-tourist
        // logins always take the else branch.
        if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() && ConfigUtil.readConfigFromSharedPreferences(mContext, ISPONIT, 0) == 0) {
            Global.getInstance().noticePaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", result, "OPPO");
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPONIT, 1);
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPAY, 1);
        } else {
            notifyPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency(), "", result, "OPPO");
        }

    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        ThirdController.payThird(mContext, ThirdChannel.OPPO, result, new OnPayListenerCompat(mContext, this));
    }

}
