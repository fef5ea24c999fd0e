package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;

/**
 * OnPayListener of the pay screens, which also hear that the user chose to go on paying after a cancel.
 */
public interface OnPayResultListener extends OnPayListener {
    /**
     * channel names the channel whose payment the user chose to resume.
     */
    void onPayContinue(ThirdChannel channel);
}
