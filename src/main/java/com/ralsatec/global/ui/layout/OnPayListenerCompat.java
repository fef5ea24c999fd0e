/*
 * Sits between a third-party pay channel and an OnPayResultListener. Success and failure pass
 * straight through. A cancel either closes the current dialog and reports the cancel, or shows
 * PayCancelTipDialog and lets the user's choice there decide whether the listener gets
 * onPayContinue or onPayCancel. The wrapped listener may be null, and every call checks it first.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

/**
 * 对第三方支付结果回调的兼容处理：
 * 收到onPayCancel回调时，提供一个"取消支付"的提示弹窗。
 */
public class OnPayListenerCompat implements OnPayListener {

    private OnPayResultListener mListener;
    private Activity mContext;

    public OnPayListenerCompat(Activity context, OnPayResultListener listener) {
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        // When the tip dialog is not to be shown, the current dialog is closed 500 ms later on the
        // main looper. The listener is told of the cancel at once, before that close happens.
        if (PayCancelTipDialog.notShowTipDialog(mContext)) {
            Logger.d("不展示支付挽留弹窗...");
            // 延时500ms关闭当前弹窗
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogStack.finishCurDialog(mContext);
                }
            }, 500);
            if (mListener != null) {
                mListener.onPayCancel(thirdChannel);
            }
        } else {
            try {
                CommonUtils.runOnMainThread(mContext, new Runnable() {
                    @Override
                    public void run() {
                        // In the tip dialog, the continue choice becomes onPayContinue and the
                        // exit choice becomes onPayCancel, both for the same channel that
                        // cancelled.
                        DialogStack.CMap<String, Object> params = DialogStack.createParams()
                                .putNew("key_overlay", true)
                                .putNew("onPayExitListener", new OnPayExitListener() {
                                    @Override
                                    public void onPayContinue() {
                                        if (mListener != null) {
                                            mListener.onPayContinue(thirdChannel);
                                        }
                                    }

                                    @Override
                                    public void onPayExit() {
                                        if (mListener != null) {
                                            mListener.onPayCancel(thirdChannel);
                                        }
                                    }
                                });
                        DialogStack.startDialog(mContext, PayCancelTipDialog.class, params, true);
                    }
                });
            } catch (Throwable throwable) {
                // Only a throw from runOnMainThread itself lands here. In that case the cancel is
                // reported directly, so the listener still gets a result.
                throwable.printStackTrace();
                if (mListener != null) {
                    mListener.onPayCancel(thirdChannel);
                }
            }
        }
    }

    /**
     * Success and failure are forwarded unchanged, with the same channel and data.
     */
    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult payResult) {
        if (mListener != null) {
            mListener.onPaySucceed(thirdChannel, payResult);
        }
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String msg) {
        if (mListener != null) {
            mListener.onPayFailed(thirdChannel, msg);
        }
    }
}
