/*
 * Shows a confirm/cancel prompt and calls the OnDeleteCallback passed as the "callback" parameter
 * when confirmed. Both buttons close the dialog; only the confirm button also runs the callback.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class DeleteTipDialog extends BaseDialog{

	private FancyButton sure;
	private FancyButton cancel;
	private OnDeleteCallback onDeleteCallback;

	public interface OnDeleteCallback{
		void onDelete();
	}
	public DeleteTipDialog(Activity context) {
		super(context);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.hg_sdk_dialog_delete_tip;
	}

	@Override
	public void initData(Map<String, Object> params) {
		super.initData(params);
		// Cast directly, so the parameter must implement OnDeleteCallback or be absent.
		onDeleteCallback = (OnDeleteCallback) getDataParam("callback");
	}

	@Override
	protected void initView(Map<String, Object> params) {
		sure = (FancyButton) findViewById(R.id.btnSure);
		sure.setOnClickListener(this);
		cancel = (FancyButton) findViewById(R.id.btnCancle);
		cancel.setOnClickListener(this);
	}

	@Override
	protected void initViewAfter(Map<String, Object> params) {
		super.initViewAfter(params);
		// Root keeps the base width and 65% of the base height, e.g. 1000 px becomes 650, centred.
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (getLayoutHeight() * 0.65));
		rootParams.gravity = Gravity.CENTER;
		findView(R.id.layout_root).setLayoutParams(rootParams);
	}


	@Override
	public void onBackPressed() {
		onClickBack();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v==this.sure) {
			// Closes first, then runs the callback; with no callback the confirm button only
			// closes.
			onClickBack();

			if(onDeleteCallback!=null){
				onDeleteCallback.onDelete();
			}
        }else if (v==this.cancel) {
            onClickBack();
        }
	}
}
