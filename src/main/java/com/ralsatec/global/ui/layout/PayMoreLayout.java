/*
 * Completes an order created elsewhere by opening its order URL. URLs starting with globalultra or
 * an alipay scheme launch an external app, and anything else opens MorePayWebDialog with this
 * layout as pay listener. An external launch sets mCallApp, and the next onResume clears it and
 * asks the order status service whether the payment went through. Every outcome is tracked under
 * the More pay type and reported as -2 for failure, -1 for cancel, or a success built from the
 * order result's own number, amount and currency.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.third.pay.PayType;
import com.ralsatec.global.ui.dialog.MorePayWebDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ExternalAppUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayMoreLayout extends BaseLayout implements OnPayListener {

    private OrderResult result;


    public PayMoreLayout(Activity activity) {
        super(activity);
    }


    @Override
    protected int getContentViewId() {
        // No view; showAfter only dispatches the order URL.
        return 0;
    }


    @Override
    public void initData(Map<String, Object> param) {
        super.initData(param);
        result = (OrderResult) getDataParam("result");
    }

    @Override
    protected void initView() {

    }


    /**
     * True only between an external app launch and the next onResume, which consumes it to check
     * the order once.
     */
    private final AtomicBoolean mCallApp = new AtomicBoolean(false);


    @Override
    public void showAfter() {
        super.showAfter();
        // Clears a flag left from an earlier show, so a resume does not check an order that was
        // not launched this time.
        mCallApp.compareAndSet(true, false);
        final String orderUrl = result.getOrderUrl();
        if (TextUtils.isEmpty(orderUrl)) {
            // A null or empty URL fails at once with code -2.
            notifyPayResult(-2, "url..is..null");
        } else {
            if (orderUrl.startsWith("globalultra")) {//OSP
                // Set before launching, so the resume that follows the return from the other app
                // sees it.
                mCallApp.compareAndSet(false, true);
                ExternalAppUtils.launchOsp(mContext, Uri.parse(orderUrl), this);
            } else if (orderUrl.startsWith("alipays://") || orderUrl.startsWith("alipay://")) {
                mCallApp.compareAndSet(false, true);
                ExternalAppUtils.launchAliPay(mContext, Uri.parse(orderUrl), this);
            } else {
                // Web path: the dialog gets this layout as listener, the overlay flag, the URL
                // under xsollaUrl and the full order result.
                DialogStack.CMap<String, Object> param = DialogStack.createParams()
                        .putNew("pay_listener", this)
                        .putNew("key_overlay", true)
                        .putNew("xsollaUrl", result.getOrderUrl())
                        .putNew("order_result", result);

                DialogStack.startDialog(mContext, MorePayWebDialog.class, param);
            }
        }

    }


    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult payResult) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, PayType.MORE.getDefName(), "1", "success");
        // Amount and currency come from the order result, not from payResult.
        notifyPaySuccess(result.getHgOrderNum(), result.getAmount(), result.getCurrency(), "", result, "More");
    }


    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String msg) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, PayType.MORE.getDefName(), "0", msg);
        notifyPayResult(-2, msg);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, PayType.MORE.getDefName(), "0", "cancel");
        notifyPayResult(-1, null);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mCallApp.get()) {//跳到别的应用支付后返回，查询订单状态
            // Cleared before the query so later resumes do not start another one.
            mCallApp.compareAndSet(true, false);
            checkOrderStatus();
        }
    }

    private void checkOrderStatus() {
        // Progress stays up until one of the two callbacks closes it.
        showProgress();
        CommonUtils.checkOrderStatus(mContext, result, new IStatusListener() {
            @Override
            public void onFailed(String msg) {
                closeProgress();
                DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, PayType.MORE.getDefName(), "0", msg);
                notifyPayResult(-2, msg);
            }

            @Override
            public void onSuccess() {
                closeProgress();
                DataAnalyzeUtils.thirdPayResult(mContext, result, mOrderInfo, PayType.MORE.getDefName(), "1", "success");
                notifyPaySuccess(result.getHgOrderNum(), result.getAmount(), result.getCurrency(), "", result, "More");
            }
        });
    }
}
