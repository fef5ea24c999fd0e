/*
 * Shows a fixed-size, non-cancelable tip dialog with an optional title, a message and up to two
 * buttons, set through chainable setters. The constructor inflates the layout, and initView looks
 * up the views and hides the title and both buttons until text is given. Every view lookup goes
 * through the overridden findViewById, which maps the id with ResUtils.id first. show sizes the
 * window from dp constants, which are converted once with the screen density and cached in static
 * fields shared by all instances.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.BaseViewDialog;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class UserCustomTipDialog extends BaseViewDialog {
    /**
     * Window size in dp, converted to pixels by getLayoutWidth and getLayoutHeight.
     */
    private final static float DEFAULT_WIDTH = 437;
    private final static float DEFAULT_HEIGHT = 221;
    private final static float DEFAULT_DENSITYDPI = 480;
    /**
     * Static pixel caches where 0 means not yet computed. They are shared by all instances, so the
     * density seen on the first call is kept for every later dialog.
     */
    private static int WIDTH;
    private static int HEIGHT;
    protected final DisplayMetrics displayMetrics;
    private FancyButton btnRight, btnLeft;
    private View divider;
    private TextView txtTitle;
    private TextView txtContent;
    private LinearLayout bottom_btn_layout;
    private String content;
    private Context mContext;


    public UserCustomTipDialog(Context context) {
        super(context, ResUtils.id(context, R.style.HgThemeAppDialog));
        mContext = context;
        displayMetrics = mContext.getResources().getDisplayMetrics();
        init();
    }

    private void init() {
        setContentView(ResUtils.id(mContext, R.layout.hg_sdk_dialog_user_custom_tip));
        initView();
    }

    /**
     * Null or empty text hides the button. Otherwise the button is shown, and a click calls the
     * listener with which = 0 for either button, or dismisses the dialog when there is no
     * listener.
     */
    private void setBtnStatus(FancyButton button, CharSequence charSequence, final DialogInterface.OnClickListener listener) {
        if (charSequence == null || charSequence.length() == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(charSequence);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(UserCustomTipDialog.this, 0);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Truncates toward zero: 437dp at density 3.0 gives 1311px, and 221dp at 2.75 gives 607.75,
     * stored as 607.
     */
    protected int dp2px(float dp) {
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Looks up the view by the id mapped through ResUtils.id and tags it with the caller's id
     * under the mapped id as key. The id must exist in the layout, since the tag is set on the
     * result without a null check.
     */
    @Override
    public View findViewById(int id) {
        int newId = ResUtils.id(mContext, id);
        View view = super.findViewById(newId);
        view.setTag(newId, id);
        return view;
    }

    /**
     * Computed on the first call and reused afterwards; for example 221dp at density 3.0 is cached
     * as 663px.
     */
    public int getLayoutHeight() {
        if (HEIGHT > 0)
            return HEIGHT;
        return HEIGHT = dp2px(DEFAULT_HEIGHT);
    }

    public int getLayoutWidth() {
        if (WIDTH > 0)
            return WIDTH;
        return WIDTH = dp2px(DEFAULT_WIDTH);
    }

    /**
     * Starts from a known state: title and both buttons hidden, and the dialog not cancelable.
     * setMessage(null) changes nothing, so the layout's default message text stays.
     */
    public void initView() {
        txtContent = (TextView) findViewById(R.id.protocol_tip_content);
        txtTitle = (TextView) findViewById(R.id.protocol_tip_title);
        btnRight = (FancyButton) findViewById(R.id.btnSure);
        btnLeft = (FancyButton) findViewById(R.id.btnCancle);
        divider = findViewById(R.id.empty_divider);
        bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        setCTitle(null);
        setMessage(null);
        setPositiveButton(null, null);
        setNegativeButton(null, null);
        setCancelable(false);
    }

    /**
     * Sets a 28dp top margin on the title and a 30dp bottom margin on the button row; their other
     * margins become 0.
     */
    public UserCustomTipDialog setBigMarginItem() {
        if (bottom_btn_layout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottom_btn_layout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, dp2px(30));
            bottom_btn_layout.setLayoutParams(layoutParams);
        }
        if (txtTitle != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
            layoutParams.setMargins(0, dp2px(28), 0, 0);
            txtTitle.setLayoutParams(layoutParams);
        }
        return this;
    }

    public UserCustomTipDialog setBtnLeftPadding(int left, int top, int right, int bottom) {
        if (btnLeft != null) {
            btnLeft.setPadding(left, top, right, bottom);
        }
        return this;
    }

    public UserCustomTipDialog setBtnRightPadding(int left, int top, int right, int bottom) {
        if (btnRight != null) {
            btnRight.setPadding(left, top, right, bottom);
        }
        return this;
    }

    public UserCustomTipDialog setBtnTextSize(int size) {
        if (btnLeft != null) {
            btnLeft.setTextSize(size);
        }
        if (btnRight != null) {
            btnRight.setTextSize(size);
        }
        return this;
    }

    public UserCustomTipDialog setCTitle(int titleId) {
        // titleId is mapped through ResUtils.id before the text is read.
        return setCTitle(mContext.getResources().getText(ResUtils.id(mContext, titleId)));
    }

    public UserCustomTipDialog setCTitle(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(charSequence);
            // Titles longer than 134 characters drop to 12dp. Shorter titles keep the current
            // size, so a later short title does not undo an earlier shrink.
            if (charSequence.length() > 134) {
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }

        return this;
    }

    public UserCustomTipDialog setCTitleSize(float size) {
        if (txtTitle != null) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
        return this;
    }

    public UserCustomTipDialog setCTitleStyleBold() {
        if (txtTitle != null) {
            txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }

    public UserCustomTipDialog setContentGravityCenter() {
        if (txtContent != null)
            txtContent.setGravity(Gravity.CENTER);
        return this;
    }

    public UserCustomTipDialog setDividerVisible() {
        if (divider != null)
            divider.setVisibility(View.VISIBLE);
        return this;
    }

    public UserCustomTipDialog setMessage(String message) {
        // A null or empty message leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(message)) {
            content = message;
            txtContent.setText(message);
        }
        return this;
    }

    public UserCustomTipDialog setMessageGravity(int gravity) {
        if (txtContent != null) {
            txtContent.setGravity(gravity);
        }
        return this;
    }

    public UserCustomTipDialog setMessageTextColor(int color) {
        if (txtContent != null) {
            // color is a colour resource id that is mapped through ResUtils.id, not a colour
            // value.
            txtContent.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, color)));
        }
        return this;
    }

    public UserCustomTipDialog setMessageTextSize(float size) {
        if (txtContent != null) {
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
        return this;
    }

    public UserCustomTipDialog setNegativeButton(CharSequence charSequence, DialogInterface.OnClickListener listener) {
        setBtnStatus(btnLeft, charSequence, listener);

        return this;
    }

    public UserCustomTipDialog setPositiveButton(CharSequence charSequence, DialogInterface.OnClickListener listener) {
        setBtnStatus(btnRight, charSequence, listener);

        return this;
    }

    @Override
    public void show() {
        super.show();
        // The size is set after super.show(), so it applies to the shown window, for example
        // 1311×663px at density 3.0.
        getWindow().setLayout(getLayoutWidth(), getLayoutHeight());
    }
}
