package com.ralsatec.global.third.interfaces;

/**
 * Choice made in the pay-cancel tip: leave the payment or go on paying.
 */
public interface OnPayExitListener {
    /**
     * The user left the payment from the cancel tip.
     */
    void onPayExit();

    void onPayContinue();
}
