/*
 * Four-cell code entry, where an EditText with a hidden cursor takes the typing. Each character
 * moves into stringBuffer, shows in the next TextView cell and hides that cell's placeholder
 * image. The EditText is emptied after every insert, so stringBuffer, not the EditText, holds the
 * code that getCode returns. The delete key removes the last buffered character and restores its
 * cell. The listener hears when the fourth character arrives and on each deletion, and cell i is
 * filled exactly when the buffer holds more than i characters.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

/**
 * 4位验证码输入框
 */
public class SecurityCodeViewNew extends RelativeLayout {

    private TextView[] TextViews;
    private ImageView[] ImageViews;
    private Context mContext;
    private EditText editText;

    private InputCompleteListener inputCompleteListener;
    /**
     * Holds the entered code, which is at most 4 characters long.
     */
    private final StringBuffer stringBuffer = new StringBuffer();

    public SecurityCodeViewNew(Context context) {
        this(context, null);
    }

    public SecurityCodeViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        TextViews = new TextView[4];
        ImageViews = new ImageView[4];
        View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_view_security_code_new), this);
        editText = findViewById(ResUtils.id(context, R.id.et));
        TextViews[0] = findViewById(ResUtils.id(context, R.id.item_code_iv1));
        TextViews[1] = findViewById(ResUtils.id(context, R.id.item_code_iv2));
        TextViews[2] = findViewById(ResUtils.id(context, R.id.item_code_iv3));
        TextViews[3] = findViewById(ResUtils.id(context, R.id.item_code_iv4));
        ImageViews[0] = findViewById(ResUtils.id(context, R.id.item_code_img1));
        ImageViews[1] = findViewById(ResUtils.id(context, R.id.item_code_img2));
        ImageViews[2] = findViewById(ResUtils.id(context, R.id.item_code_img3));
        ImageViews[3] = findViewById(ResUtils.id(context, R.id.item_code_img4));
        editText.setCursorVisible(false);
        setListener();
        // Starts from four empty cells with their placeholders visible.
        clearEditText();
    }

    //监听输入：每输入一位就存入缓存并清空输入框，再显示到对应的格子
    private void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Logger.d("editable->" + s.toString());
                    // Emptying the EditText calls this watcher again with empty text, and this
                    // check skips that call.
                    if (!TextUtils.isEmpty(s.toString())) {
                        // When the buffer is full, new input is dropped.
                        if (stringBuffer.length() >= 4) {
                            editText.setText("");
                            return;
                        }
                        // If one edit inserts several characters, such as a paste, they are
                        // added one by one into the free cells, and any beyond 4 are dropped.
                        String text = s.toString();
                        editText.setText("");
                        // Example: with "12" buffered, pasting "3456" gives take 2, so "34" fills
                        // cells 3 and 4 and "56" is dropped.
                        int take = Math.min(text.length(), 4 - stringBuffer.length());
                        for (int i = 0; i < take; i++) {
                            String ch = String.valueOf(text.charAt(i));
                            stringBuffer.append(ch);
                            int length = stringBuffer.length();
                            // The listener fires before the fourth cell shows its character.
                            if (length == 4 && inputCompleteListener != null) {
                                inputCompleteListener.inputComplete();
                            }
                            // After the append, length is at least 1, so the cell index length-1
                            // is never negative.
                            if (length != 0) {
                                TextViews[length - 1].setText(ch);
                                ImageViews[length - 1].setVisibility(GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        //只能监听软键盘，获取删除事件
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN counts, so one press deletes once, and returning true consumes
                // the event.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Resets every cell and empties the buffer without touching the EditText or notifying the
     * listener.
     */
    public void clearEditText() {
        try {
            for (int i = 0; i < TextViews.length; i++) {
                TextViews[i].setText("");
                ImageViews[i].setVisibility(View.VISIBLE);
            }
            stringBuffer.delete(0, stringBuffer.length());
        } catch (Exception e) {
        }
    }

    public String getCode() {
        return stringBuffer.toString();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 删除最后一位输入
     */
    public boolean onKeyDelete() {
        try {
            Logger.d("code view onKeyDelete");
            // 判断StringBuffer中是否有数据，有数据才删除并将对应的格子设置为空
            int length = stringBuffer.length();
            if (length != 0) {
                TextViews[length - 1].setText("");
                ImageViews[length - 1].setVisibility(VISIBLE);
                if (inputCompleteListener != null) {
                    // Called before the character is removed, so getCode inside the callback still
                    // includes it.
                    inputCompleteListener.deleteContent(true);
                }
                stringBuffer.deleteCharAt(length - 1);
            }
        } catch (Exception e) {
        }
        // Returns false whether or not anything was deleted.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }
}
