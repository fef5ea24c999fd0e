/*
 * Shows one password-rule line as an icon plus a text, styled for one of three states: normal,
 * passed or failed. Each state setter swaps the icon, sets the text color from a named color
 * resource and updates regOK, which isRegOK reports. The view starts in the normal state after
 * inflating its layout.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.ResUtils;

/**
 * 自定义密码强度检测
 */
public class PwdRegView extends LinearLayout {
    private ImageView ivIcon;
    private TextView txtTV;
    private boolean regOK;
    private Context mContext;

    public PwdRegView(Context context) {
        this(context, null);
    }

    public PwdRegView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdRegView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = ResUtils.id(context, R.layout.hg_sdk_view_pwd_reg);
        View.inflate(context, layoutId, this);
        initView(context);
    }

    private void initView(Context context) {
        // mContext must be set before setStatNormal runs, because it resolves resources through
        // mContext.
        mContext = context;
        ivIcon = findViewById(ResUtils.id(context, R.id.iv_preg_icon));
        txtTV = findViewById(ResUtils.id(context, R.id.txt_preg_tip));
        setStatNormal();
    }

    /**
     * True only after setStatOK and until another state setter runs.
     */
    public boolean isRegOK() {
        return regOK;
    }

    /**
     * 正常状态
     */
    public void setStatNormal() {
        int icon = ResUtils.id(mContext, R.drawable.hg_sdk_icon_empty_circle);
        ivIcon.setImageResource(icon);
        int color = ResUtil.getColorId(mContext, "hg_sdk_ac_pwd_reg_normal_color_v2");
        // Context.getColor(int) exists from API level 23.
        txtTV.setTextColor(mContext.getColor(color));
        regOK = false;
    }

    /**
     * 正确状态 绿色
     */
    public void setStatOK() {
        int icon = ResUtils.id(mContext, R.drawable.hg_sdk_icon_green_ok_circle);
        ivIcon.setImageResource(icon);
        int color = ResUtil.getColorId(mContext, "hg_sdk_ac_pwd_reg_ok_color_v2");
        txtTV.setTextColor(mContext.getColor(color));
        regOK = true;
    }

    /**
     * 错误状态 红色
     */
    public void setStateError() {
        int icon = ResUtils.id(mContext, R.drawable.hg_sdk_icon_red_del_circle);
        ivIcon.setImageResource(icon);
        int color = ResUtil.getColorId(mContext, "hg_sdk_ac_pwd_reg_err_color_v2");
        txtTV.setTextColor(mContext.getColor(color));
        regOK = false;
    }

    /**
     * The text does not depend on the state; the state setters change only its color.
     */
    public void setText(CharSequence content) {
        if (txtTV != null) {
            txtTV.setText(content);
        }
    }

}
