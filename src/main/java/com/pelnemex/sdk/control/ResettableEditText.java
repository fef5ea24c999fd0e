/*
 * Adds a clear icon at the end of a text field that shows while there is text and empties the
 * field when tapped. afterTextChanged moves the icon into or out of the end compound-drawable
 * slot. onTouch tracks one gesture in touchState, and a press that starts on the icon, moves less
 * than the touch slop and lifts on the icon calls clearText. setIconDrawable installs the icon
 * only while the view is attached, so onAttachedToWindow installs it for text that was set before
 * attachment.
 */
package com.pelnemex.sdk.control;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.pelnemex.sdk.R;

public class ResettableEditText extends KeepEditText implements TextWatcher, View.OnTouchListener {
    /**
     * Icon to show when text is present; the end slot may be null while this field is not.
     */
    private Drawable iconDrawable;
    /**
     * Resource id of the current icon, used to skip reloading the same resource.
     */
    private int iconResId;
    /**
     * Reused rectangle holding the icon's on-screen hit area.
     */
    private Rect iconBounds = new Rect();
    private TouchState touchState = new TouchState();

    /**
     * Movement in pixels that cancels a press on the icon.
     */
    private int touchSlop;

    public ResettableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        int defaultIconResId = getDefaultIconRes(context, attrs);
        setIconDrawable(defaultIconResId);

        addTextChangedListener(this);
        setOnTouchListener(this);
    }

    /**
     * Ignores both arguments and always returns the close icon resource.
     */
    private int getDefaultIconRes(Context context, AttributeSet attrs){
        return R.drawable.icon_close;
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its intrinsic
     * size here.
     */
    private void fitIconBounds(Drawable drawable) {
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight()
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(getText())) {
            setEndDrawable(iconDrawable);
        }
    }

    /**
     * Loads through Context.getDrawable on API 21 and above and through ContextCompat on older
     * versions.
     */
    public void setIconDrawable(int resId) {
        if (resId != this.iconResId) {
            Drawable d;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = getContext().getDrawable(resId);
            } else {
                d = ContextCompat.getDrawable(getContext(), resId);
            }
            setIconDrawable(d);
            this.iconResId = resId;
        }
    }

    public void setIconDrawable(Drawable iconDrawable) {
        // The new drawable goes into the end slot right away only when the view is attached and
        // has text; otherwise afterTextChanged or onAttachedToWindow installs it later.
        if (this.iconDrawable != iconDrawable) {
            fitIconBounds(iconDrawable);
            if (isAttachedCompat() && !TextUtils.isEmpty(getText())) {
                setEndDrawable(iconDrawable);
            }
            this.iconDrawable = iconDrawable;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads the icon from the end slot, not the field, so while the text is empty the slot is
        // null and touches are not claimed.
        Drawable iconDrawable = getCompoundDrawables()[2];

        int pointerIndex = event.getActionIndex();
        // Each new gesture clears the previous press state before anything else.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchState.downX = -1;
            touchState.downY = -1;
            touchState.pressed = false;
        }
        if (event.getPointerId(pointerIndex) == -1) {
            return false;
        }
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && iconDrawable != null) {
            computeIconBounds(iconDrawable, iconBounds);
            // A press counts only if it lands inside the icon's hit area.
            touchState.pressed = iconBounds.contains((int) x, (int) y);
            touchState.downX = x;
            touchState.downY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && iconDrawable != null) {
            if (touchState.pressed) {
                computeIconBounds(iconDrawable, iconBounds);
                // Lifting outside the icon cancels the press, so the text is cleared only when
                // both down and up hit the icon.
                if (!iconBounds.contains((int) x, (int) y)) {
                    touchState.pressed = false;
                }
                if (touchState.pressed) {
                    clearText();
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && iconDrawable != null) {
            if (touchState.pressed) {
                // Moving touchSlop or more on either axis from the down point cancels the press.
                if (Math.abs(x - touchState.downX) >= touchSlop
                        || Math.abs(y - touchState.downY) >= touchSlop) {
                    touchState.pressed = false;
                }
            }
        }

        // Returning true consumes the event only while a press on the icon is tracked, so other
        // touches reach the EditText.
        return touchState.pressed;
    }


    private void computeIconBounds(Drawable iconDrawable, Rect iconBounds) {
        if (iconDrawable == null) {
            return;
        }
        int viewW = getWidth();
        int viewH = getHeight();
        // Before the view has a size, the rectangle keeps whatever it held before.
        if (viewW == 0 || viewH == 0) {
            return;
        }
        // The hit area sits against the right padding and is centred vertically in the padded
        // content. Example: width 400, height 100, right padding 16, top and bottom padding 10 and
        // a 48x48 icon give left 336, right 384, top 10 + (80 - 48) / 2 = 26, bottom 10 + 128 / 2
        // = 74.
        int iconR = viewW - getPaddingRight();
        int iconL = iconR - iconDrawable.getBounds().width();
        int contentHeight = viewH - getPaddingTop() - getPaddingBottom();
        // icon to be centered vertical.
        int iconHeight = iconDrawable.getBounds().height();
        int iconT = getPaddingTop() + (contentHeight - iconHeight) / 2;
        int iconB = getPaddingTop() + (contentHeight + iconDrawable.getBounds().height()) / 2;
        iconBounds.set(iconL, iconT, iconR, iconB);
    }

    /**
     * Protected so subclasses can change what clearing does; setText("") leads to afterTextChanged
     * removing the icon.
     */
    protected void clearText() {
        setText("");
    }

    private boolean isAttachedCompat() {
        // 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isAttachedToWindow();
        } else {
            return getWindowToken() != null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            setEndDrawable(null);
        } else {
            setEndDrawable(iconDrawable);
        }
    }

    /**
     * Replaces only the end slot and keeps the other three; it does nothing if that drawable is
     * already there.
     */
    public void setEndDrawable(Drawable drawable) {
        Drawable[] compounds = getCompoundDrawables();
        if (compounds[2] != drawable) {
            setCompoundDrawables(
                    compounds[0],
                    compounds[1],
                    drawable,
                    compounds[3]
            );
        }
    }

    /**
     * Per-gesture state; downX and downY are reset to -1 at each down.
     */
    private static class TouchState {
        private boolean pressed;
        private float downX;
        private float downY;
    }
}
