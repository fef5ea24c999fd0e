/*
 * Password field inflated from a layout, with an eye toggle and a clear button. The text watcher
 * strips every space as the user types, then passes the trimmed text to the listener set by
 * setInputListener. The eye icon's tag holds the drawable id it shows, and updateEyeStatus reads
 * the tag to switch between masked and visible input. The layout must be inflated before initView
 * looks up the children, and initView must run before setListener uses them.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * 自定义 密码输入框
 */
public class InputPwdView extends RelativeLayout {
    /**
     * Optional; while it is null, text changes are not reported.
     */
    private IInputAfterListener mInputListener;

    private final TextWatcher txtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String txt = s.toString();
                // For example, "a b" becomes "ab". Replacing the Editable runs this watcher again,
                // and the nested pass finds no space, so it stops there. The listener is then
                // notified from both passes with the same stripped text.
                if (txt.contains(" ")) {
                    s.replace(0, s.length(), txt.replace(" ", ""));
                }
            } catch (Throwable ignored) {
            }
            if (mInputListener != null) {
                // trim removes only leading and trailing characters at or below the space
                // character, such as tabs or newlines, because the spaces are already gone.
                final String password = s.toString().trim();
                mInputListener.afterTextChanged(password);
            }
        }
    };
    private ImageView ivEye;
    private ImageView ivClear;
    private EditText editTextWithDel;
    private Context mContext;

    public InputPwdView(Context context) {
        this(context, null);
    }

    public InputPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        int layoutId = ResUtils.id(context, R.layout.hg_sdk_view_pwd_input);
        View.inflate(context, layoutId, this);
        initView(context);
        setListener();
    }

    private void initView(Context context) {
        ivEye = findViewById(ResUtils.id(context, R.id.iv_security_1));
        ivClear = findViewById(ResUtils.id(context, R.id.iv_clear_1));
        editTextWithDel = findViewById(ResUtils.id(context, R.id.edit_pwd_email1));
        editTextWithDel.addTextChangedListener(this.txtWatcher);
    }

    /**
     * 显示/隐藏密码
     */
    private void setListener() {
        // The field starts masked, which matches the closed-eye tag set next.
        editTextWithDel.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The tag must be an Integer holding one of the two eye drawable ids. updateEyeStatus
        // casts it and changes nothing if it matches neither.
        ivEye.setTag(Integer.valueOf(ResUtils.id(mContext, R.drawable.hg_sdk_icon_eye_close)));
        ivEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEyeStatus();
            }
        });
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs the watcher, so the listener receives an empty string.
                editTextWithDel.setText("");
            }
        });
    }

    /**
     * 更新密码输入框
     */
    private void updateEyeStatus() {
        int visible = ResUtils.id(mContext, R.drawable.hg_sdk_icon_eye_open);
        int invisible = ResUtils.id(mContext, R.drawable.hg_sdk_icon_eye_close);
        if (visible == ((Integer) ivEye.getTag())) {
            ivEye.setTag(Integer.valueOf(invisible));
            ivEye.setImageResource(invisible);
            editTextWithDel.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else if (invisible == ((Integer) ivEye.getTag())) {
            ivEye.setTag(Integer.valueOf(visible));
            ivEye.setImageResource(visible);
            editTextWithDel.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // After the input type changes, the cursor is put after the last character; empty text is
        // skipped.
        String txt = editTextWithDel.getText().toString();
        if (!TextUtils.isEmpty(txt)) {
            editTextWithDel.setSelection(txt.length());
        }
    }

    /**
     * 设置输入框hint
     */
    public void setHintTxt(CharSequence hintContent) {
        if (editTextWithDel != null) {
            editTextWithDel.setHint(hintContent);
        }
    }

    /**
     * Replaces any earlier listener, and null stops the notifications.
     */
    public void setInputListener(IInputAfterListener inputListener) {
        mInputListener = inputListener;
    }

    /**
     * 文本变化完成后的监听
     */
    public interface IInputAfterListener {
        void afterTextChanged(String txt);
    }
}
