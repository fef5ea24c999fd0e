/*
 * A loading dialog whose animation moves the checked state across the RadioButtons of a
 * RadioGroup. init inflates the layout, counts the group's children and shows or hides the title.
 * show starts a runnable that reschedules itself every 500 ms and advances the checked index.
 * dismiss removes that runnable, which stops the loop. A null or empty title hides the title view,
 * both at construction and in setTitle.
 */
package com.ralsatec.global.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.HgDialog;
import com.ralsatec.global.utils.ResUtils;

/**
 * 自定义的对话框
 */

public class LoadingDialog extends HgDialog {


    /**
     * Starts at -1 so the first tick checks child 0.
     */
    private int index = -1;
    /**
     * Child count of mGroup, fixed at init; the runnable wraps the index against it.
     */
    private int LEN_DIAN;
    private RadioGroup mGroup;

    private Handler mHandler = new Handler();
    private TextView txtTitle;


    /**
     * Each run checks the next child. With 3 children the index goes 0, 1, 2, 0, and so on.
     */
    private Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            index++;
            // The index < 0 test also resets a negative value to 0 before it is used with
            // getChildAt.
            if (index >= LEN_DIAN || index < 0) {
                index = 0;
            }
            ((RadioButton) mGroup.getChildAt(index)).setChecked(true);
            // Removing before posting means one run leaves a single pending copy, even if show
            // queued the runnable more than once.
            mHandler.removeCallbacks(changeRunnable);
            mHandler.postDelayed(changeRunnable, 500L);
        }
    };


    public LoadingDialog(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingDialog(Context context, CharSequence title) {
        super(context);
        init(context, title);
    }


    private void init(Context context, CharSequence title) {
        // The window feature must be requested before setContentView, so this order is required.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(ResUtils.id(context, R.layout.hg_sdk_dialog_loading));
        setCanceledOnTouchOutside(false);
        mGroup = findViewById(ResUtils.id(context, R.id.rdoGroup));
        mGroup.setVisibility(View.VISIBLE);
        LEN_DIAN = mGroup.getChildCount();
        txtTitle = findViewById(ResUtils.id(context, R.id.txtTitle));
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Without this the runnable would keep posting itself every 500 ms after the dialog
        // closes.
        mHandler.removeCallbacks(changeRunnable);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // The ticking starts half a second after showing, not at once.
        if (mGroup != null){
            mHandler.postDelayed(changeRunnable, 500L);
        }
    }
}
