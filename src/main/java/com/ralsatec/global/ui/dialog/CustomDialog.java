/*
 * Builds an alert-style dialog on the shared tips layout with a title, a centred message and up to
 * two buttons set through chainable setters. On show the window width is derived from screen size
 * and density, raised if needed to fit the measured height of the login layout, and cached in a
 * static field. Resource ids pass through ResUtils before lookup.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class CustomDialog extends Dialog {
	private static final float DEFAULT_DENSITYDPI = 480;
	private static final float DEFAULT_WIDTH = 360;
	private static final float DEFAULT_HEIGHT = 260;

	/**
	 * Static cache: the first computed width is reused by every later instance for the rest of the
	 * process.
	 */
	private static int WIDTH = 0;
	private static int HEIGHT = 0;

	private static int TARGET_SIZE = 0;

	private TextView txtTitle;
	private TextView txtContent;
	private FancyButton btnLeft;
	private FancyButton btnRight;

	private final DisplayMetrics displayMetrics;
	private Context mContext;

	public CustomDialog(Activity context) {
		super(context, ResUtils.id(context, R.style.HgThemeAppDialog));
		this.mContext = context;
		this.displayMetrics = context.getResources().getDisplayMetrics();
		initView();
	}

	private int dp2px(float value) {
		return (int) (value * displayMetrics.density);
	}

	private int getTargetSize() {
		// Measured once with unspecified specs and cached; the login layout is inflated only to
		// read its height and is never attached.
		if (TARGET_SIZE <= 0) {
			int dp = R.layout.hg_sdk_dialog_login;
			View inflate = View.inflate(mContext,
					ResUtils.id(mContext, dp), null);
			inflate.measure(0, 0);
			TARGET_SIZE = inflate.getMeasuredHeight();
		}
		return TARGET_SIZE;
	}

	public int getLayoutHeight() {
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public int getLayoutWidth() {
		if (WIDTH > 0) {
			return WIDTH;
		}

		// Example: 480 dpi, density 3, 1080x2340 px gives scale 1 and size 1080; 1080*0.9 = 972
		// against 360 dp = 1080 px, so 972 wins. Lower dpi also ends at scale 1 because of the
		// clamp.
		float widthRatioScale = DEFAULT_DENSITYDPI / displayMetrics.densityDpi;
		if (widthRatioScale > 1) {
			widthRatioScale = 1;
		}
		int size = Math.min(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		WIDTH = Math.min(
				(int) ((size * widthRatioScale * 0.9)),
				dp2px(DEFAULT_WIDTH));

		final int targetSize = getTargetSize();
		// If the login layout measured 1000 px, 972 would rise to 1100 and then be capped to the
		// short side, 1080.
		if (WIDTH < targetSize) {
			WIDTH = (int) (targetSize * 1.1f);
		}

		if (WIDTH > size) {
			WIDTH = size;
		}
		return WIDTH;
	}

	@Override
	public View findViewById(int id) {
		int rId = ResUtils.id(mContext, id);
		View view = super.findViewById(rId);
		// Tags the view with the id the caller passed, keyed by the resolved id.
		view.setTag(rId, id);
		return view;
	}

	protected void initView() {
		setContentView(ResUtils.id(mContext, R.layout.hg_sdk_dialog_public_tips));
		// Not cancellable, so only a button or code can close it.
		setCancelable(false);

		LinearLayout lyBase = (LinearLayout) findViewById(ResUtils
				.id(mContext, R.id.layout_content));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, dp2px(10), 0, dp2px(20));
		lyBase.setLayoutParams(layoutParams);

		View imgClose = findViewById(ResUtils.id(mContext, R.id.img_close));
		// This variant hides the close icon and the left-aligned text in favour of the centred
		// message.
		imgClose.setVisibility(View.GONE);
		txtTitle = (TextView) findViewById(ResUtils.id(mContext,
				R.id.txt_title));

		View txtContentLeft = findViewById(ResUtils.id(mContext,
				R.id.txt_content_gravity_left_default));
		txtContentLeft.setVisibility(View.GONE);
		txtContent = (TextView) findViewById(ResUtils.id(mContext,
				R.id.txt_content_gravity_center));
		txtContent.setVisibility(View.VISIBLE);
		btnLeft = (FancyButton) findViewById(ResUtils.id(mContext,
				R.id.btn_cancel));
		btnRight = (FancyButton) findViewById(ResUtils.id(mContext,
				R.id.btn_confirm));
	}

	@Override
	public void show() {
		super.show();
		// Applies the cached width and a wrap-content height on every show.
		getWindow().setLayout(getLayoutWidth(), getLayoutHeight());
	}

	public CustomDialog setPositiveButton(
			String title,
			final DialogInterface.OnClickListener listener) {

		setBtnStatus(btnRight, title, listener);
		return this;
	}

	public CustomDialog setNegativeButton(
			String title,
			final DialogInterface.OnClickListener listener) {

		setBtnStatus(btnLeft, title, listener);
		return this;
	}

	public CustomDialog setMessage(String message) {
		if (txtContent != null) {
			txtContent.setText(message);
		}
		return this;
	}

	public CustomDialog setTitle(String title) {
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
		return this;
	}

	public CustomDialog setTitleGone() {
		if (txtTitle != null) {
			txtTitle.setVisibility(View.GONE);
		}
		return this;
	}

	private void setBtnStatus(FancyButton btn, CharSequence title,
			final DialogInterface.OnClickListener listener) {
		// A null or empty title hides the button. With a listener the click calls it with which 0
		// and leaves dismissal to it; without one the click just dismisses.
		if (title == null || title.length() == 0) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setText(title);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(view -> {
				if (listener != null) {
					// 方法的回调
					listener.onClick(CustomDialog.this, 0);
				}else{
					dismiss();
				}
			});
		}
	}
}
