/*
 * Password field that strips spaces as the user types and shows an eye icon on the right while it
 * has focus and text. A tap on the icon toggles between masked and visible text, swapping the icon
 * to match. Each change is also reported to an optional listener.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class EditTextWithEye extends EditText {

    public EditTextWithEye(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}
    public EditTextWithEye(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}
    public EditTextWithEye(Context context) {
		super(context);
        init(context);
	}

    /**
     * The closed-eye icon is shown while the text is masked, and the open-eye icon while it is
     * visible.
     */
    private Drawable mImgNormal;
    private Drawable mImgOpenEye;
    private Boolean mAlwaysHideDelete = false;
    private Boolean mIsBuryPoint = true;

    private  void init(Context ctx){
        mImgNormal = ctx.getResources().getDrawable(ResUtils.id(ctx, R.drawable.hg_sdk_icon_eye_close), null);
        mImgOpenEye = ctx.getResources().getDrawable(ResUtils.id(ctx, R.drawable.hg_sdk_icon_eye_open), null);
        setCompoundDrawablePadding(Utils.dpToPx(ctx, 4));
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String str = s.toString();
                    if (str.contains(" ")) {
                        // Re-enters this watcher. The inner pass notifies the listener with the
                        // cleaned text, and then the outer pass notifies it again with the same
                        // text, so "a b" is reported as "ab" twice.
                        s.replace(0, s.length(), str.replace(" ", ""));
                    }
                } catch (Throwable e) {
                }
                setDrawable();
                if(changeListener != null){
                	changeListener.text(s.toString());
                }
            }
        });
        setDrawable();
    }

    /**
     * Starts false. Masking is only applied once the field first has both focus and text, because
     * that is when setCompoundDrawables first runs.
     */
    private AtomicBoolean mIsEyeOpen = new AtomicBoolean(false);
    /**
     * Sets the transformation and the icon together from the flag, so they always agree.
     */
    private void setCompoundDrawables(){
    	if(mIsEyeOpen.get()) {
			setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			setCompoundDrawablesWithIntrinsicBounds(null, null, mImgOpenEye, null);
		} else {
			setTransformationMethod(PasswordTransformationMethod.getInstance());
			setCompoundDrawablesWithIntrinsicBounds(null, null, mImgNormal, null);
		}
		// Keeps the cursor at the end of the text after the display mode changes.
		setSelection(length());
	}

    private void setDrawable() {
        if (mAlwaysHideDelete) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        try {
            // With no text or no focus, only the icon is removed; the current masked or visible
            // mode stays as it is.
            if (length() < 1 || !hasFocus()) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                setCompoundDrawables();
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void hideDelete() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mAlwaysHideDelete) {
            return;
        }
        if (!focused) {
            // Losing focus hides the icon but does not re-mask visible text.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (length() > 0) {
            	setCompoundDrawables();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAlwaysHideDelete) {
            // Only the closed-eye icon is checked for null here, though either icon may be the one
            // shown.
            if (mImgNormal != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (getCompoundDrawables()[2] != null) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // Same hit test as the clear icon in EditTextWithDel: x must lie
                            // within the right padding area that holds the icon.
                            boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()) && (x < (getWidth() - getPaddingRight())));
                            int drawableHeight = getCompoundDrawables()[2].getBounds().height();
                            int drawableTop = (getHeight() - drawableHeight) / 2;
                            boolean isInnerHeight = (y > drawableTop && y < (drawableTop + drawableHeight));
                            if (isInnerWidth && isInnerHeight) {
                                // Flips the eye state on each tap on the icon.
                                if(mIsEyeOpen.get()){
                                    mIsEyeOpen.set(false);
                                }else {
                                    mIsEyeOpen.set(true);
                                }
								setCompoundDrawables();
                                // Consumes the tap so super does not also treat it as a touch on
                                // the text.
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAlwaysHideDelete(Boolean value) {
        mAlwaysHideDelete = value;
    }

    /**
     * Optional listener that receives the text after spaces are stripped; null disables it.
     */
    private IInputChangeListener changeListener;
    public void setInputChangeListener(IInputChangeListener changeListener){
    	this.changeListener = changeListener;
	}
    public interface IInputChangeListener{
    	void text(String text);
	}
}
