/*
 * A TextView that runs a roughly sixty-second countdown and then offers a "verify again" label.
 * startCountDownTimer disables the view and starts a timer whose ticks show the remaining seconds;
 * onFinish restores the label, colour and enabled state. Overriding setEnabled means every enable
 * or disable also swaps the text colour.
 */
package com.ralsatec.global.widget.textview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.ResUtils;

public class CountDownTextView extends TextView {
    private Context mContext;
    private CountDownTimer mCountDownTimer;

    public CountDownTextView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setTextColor(context.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_not_bind_text_color_v2)));
    }

    /**
     * Also used by startCountDownTimer, so that only one timer writes to the text at a time.
     */
    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(getContext().getResources().getColor(ResUtils.id(getContext(), R.color.hg_sdk_not_bind_text_color_v2)));
        } else {
            setTextColor(getContext().getResources().getColor(ResUtils.id(getContext(), R.color.hg_sdk_has_bind_text_color_v2)));
        }
    }

    public void startCountDownTimer() {
        cancelCountDownTimer();
        // Through the setEnabled override, this also switches the text to the disabled colour.
        setEnabled(false);
        // Ticks show millisUntilFinished divided by 1000 using integer division, so about 60200
        // remaining gives "60s" first.
        mCountDownTimer = new CountDownTimer(60200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = millisUntilFinished / 1000 + "s";
                setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_has_bind_text_color_v2)));
                setText(time);
            }

            @Override
            public void onFinish() {
                String send_again = ResUtil.getString(mContext, "hg_sdk_email_edit_verify_again");
                setText(send_again);
                setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_not_bind_text_color_v2)));
                // Re-enabling goes through the override, which applies the enabled colour again.
                setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }
}
