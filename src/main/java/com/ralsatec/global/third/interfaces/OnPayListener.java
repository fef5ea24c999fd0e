package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;

/**
 * Result of a payment with a third-party channel.
 */
public interface OnPayListener {
    /**
     * channel is the third-party channel the payment went through.
     */
    void onPaySucceed(ThirdChannel channel, PayResult payResult);

    void onPayFailed(ThirdChannel channel, String msg);

    void onPayCancel(ThirdChannel channel);
}
