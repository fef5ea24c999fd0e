package com.pelnemex.sdk.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that keeps the caret after the last character whenever its text is set, so further
 * typing appends.
 */
public class KeepEditText extends AppCompatEditText {

    public KeepEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (getText() != null) {
            setSelection(getText().length());
        }
    }
}
