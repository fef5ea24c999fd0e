/*
 * Shows one transient message dialog at a time through static methods sharing a single instance.
 * showToast creates or reuses that instance, updates its text, makes it non-cancellable and shows
 * it, and show schedules dismissLoading 1.5 seconds later. dismissLoading closes the instance,
 * fires and clears the optional one-shot listener with null, and drops the instance so the next
 * call builds a fresh one.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

public class CustomToastDialog extends BaseViewDialog {

	/**
	 * Shared across all calls; null whenever no toast is up.
	 */
	private static CustomToastDialog loadingDialog;
	/**
	 * One-shot listener; a later showToast with a listener replaces one that has not fired yet.
	 */
	private static OnResultListener dismissListener;
	private TextView txtContent;
	private Context mContext;
	private final Handler mHandler = new Handler();
	private final Runnable changeRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoading();
		}
	};

	public CustomToastDialog(Context context) {
		super(context, ResUtils.id(context, R.style.HgThemeCustomAppDialog));

		init(context, null);
	}

	public CustomToastDialog(Context context, CharSequence message) {
		super(context, ResUtils.id(context, R.style.HgThemeCustomAppDialog));

		init(context, message);
	}

	public static void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		if (dismissListener != null) {
			dismissListener.onResult(null);
			dismissListener = null;
		}
		loadingDialog = null;
	}

	private void init(Context context, CharSequence message) {

		this.mContext = context;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(ResUtils.id(context, R.layout.hg_sdk_custorm_toast_layout));

		setCanceledOnTouchOutside(false);
		txtContent = (TextView) findViewById(ResUtils.id(context, R.id.diary_toast_tv));
		if (!TextUtils.isEmpty(message)) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(message);
		}

	}

	public static void showToast(Context context) {
		showToast(context, null);
	}

	public static void showToast(Context context, CharSequence message,
	                             final OnResultListener listener) {
		// Stored before showing, so it is in place when the delayed dismissal fires.
		CustomToastDialog.dismissListener = listener;

		showToast(context, message);
	}

	@Override
	public void dismiss() {
		// Skips the window dismissal when the toast is not showing or its activity is finishing or
		// destroyed; the pending auto-close is cancelled in every case.
		if(loadingDialog.isShowing()){
			if(mContext instanceof Activity){
				if(!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()){
					super.dismiss();
				}
			}else {
				super.dismiss();
			}
		}

		mHandler.removeCallbacks(changeRunnable);

	}

	public static void showToast(Context context, CharSequence message) {

		if (loadingDialog == null) {
			loadingDialog = new CustomToastDialog(context, message);
		} else {
			// A reused instance keeps its first context, and setTitle ignores empty text, so the
			// previous message stays.
			loadingDialog.setTitle(message);
		}
		loadingDialog.setOnCancelListener(null);
		loadingDialog.setOnDismissListener(null);
		loadingDialog.setOnKeyListener(null);

		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	@Override
	public void setTitle(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(message);
		}

	}

	@Override
	public void show() {
		super.show();
		// 1.5秒后自动关闭
		mHandler.postDelayed(changeRunnable, 1500L);
	}

}
