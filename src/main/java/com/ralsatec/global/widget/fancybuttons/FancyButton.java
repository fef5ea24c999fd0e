/*
 * Builds a clickable LinearLayout button whose children are a TextView and, when an icon drawable
 * is set, an ImageView placed before or after the text. Both constructors fill the fields, from
 * defaults or from the XML attrs via initAttributesArray, and then run initializeFancyButton. That
 * method creates the children and calls setupBackground and setupTextColor. Later setters either
 * change a field and rerun the matching setup method or write straight to the TextView, so the
 * fields are the state every step shares.
 */
package com.ralsatec.global.widget.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * A button made of a LinearLayout holding an optional icon and a text. The background is a
 * rounded GradientDrawable with a border, in the default, focus (pressed) and disabled colors;
 * ghost buttons only draw the border. The Hg_FancyButton attrs are read from the XML.
 */
public class FancyButton extends LinearLayout {

    /**
     * Icon positions read by initializeFancyButton; TOP and BOTTOM switch the layout to vertical,
     * and LEFT and TOP put the icon before the text.
     */
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_TOP = 3;
    public static final int POSITION_BOTTOM = 4;

    private int mDefaultBackgroundColor = Color.BLACK;
    /**
     * Zero means no pressed or focused state in setupBackground; since 0 is also the value of a
     * transparent color, a transparent focus color from XML has the same effect.
     */
    private int mFocusBackgroundColor = 0;
    private int mDisabledBackgroundColor = Color.parseColor("#f6f7f9");
    private int mDisabledTextColor = Color.parseColor("#bec2c9");
    private int mDisabledBorderColor = Color.parseColor("#dddfe2");
    private int mDefaultTextColor = Color.WHITE;
    /**
     * Pixels, applied with COMPLEX_UNIT_PX; both constructors set it to 15 sp before the attrs can
     * override it.
     */
    private int mDefaultTextSize;
    private int mDefaultTextGravity = Gravity.CENTER;
    /**
     * Text as shown, already upper-cased when mTextAllCaps is on; null leaves the TextView empty.
     */
    private CharSequence mText = null;
    private boolean mTextAllCaps = false;
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderWidth = 0;
    private int mRadius = 0;
    private boolean mGhost = false;

    private Drawable mIconResource = null;
    private int mIconPosition = POSITION_LEFT;
    /**
     * Icon paddings are pixels: XML values go through getDimensionPixelSize, while these defaults
     * are used unconverted.
     */
    private int mIconPaddingLeft = 10;
    private int mIconPaddingRight = 10;
    private int mIconPaddingTop = 0;
    private int mIconPaddingBottom = 0;

    private TextView mTextView;
    /**
     * Stays null when no icon drawable is set, which is how later steps know there is no icon.
     */
    private ImageView mIconView;

    /**
     * Buttons created in code keep the field defaults, with the text size converted from 15 sp to
     * pixels.
     */
    public FancyButton(Context context) {
        super(context);
        mDefaultTextSize = spToPx(15);
        initializeFancyButton();
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultTextSize = spToPx(15);
        // Each Hg_FancyButton entry is passed through ResUtils.id into a new array, but the
        // TypedArray is still read with the R.styleable indexes, which relies on the new array
        // keeping the same order.
        int[] styleable = new int[R.styleable.Hg_FancyButton.length];
        for (int i = 0; i < styleable.length; i++) {
            styleable[i] = ResUtils.id(context, R.styleable.Hg_FancyButton[i]);
        }
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, styleable, 0, 0);
        initAttributesArray(attrsArray);
        // Recycled only after every value has been copied into fields, because
        // initializeFancyButton reads the fields, not the array.
        attrsArray.recycle();
        initializeFancyButton();
    }

    private void initAttributesArray(TypedArray a) {
        // Each read uses the current field as its default, so an attr missing from the XML keeps
        // the value set at the declaration.
        mDefaultBackgroundColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_defaultColor, mDefaultBackgroundColor);
        mFocusBackgroundColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_focusColor, mFocusBackgroundColor);
        mDefaultTextColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_textColor, mDefaultTextColor);
        mDisabledBackgroundColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_disabledColor, mDisabledBackgroundColor);
        mDisabledTextColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_disabledTextColor, mDisabledTextColor);
        mDisabledBorderColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_disabledBorderColor, mDisabledBorderColor);
        mDefaultTextSize = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_textSize, mDefaultTextSize);
        mDefaultTextGravity = a.getInt(R.styleable.Hg_FancyButton_hg_fb_textGravity, mDefaultTextGravity);
        mBorderColor = a.getColor(R.styleable.Hg_FancyButton_hg_fb_borderColor, mBorderColor);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_borderWidth, mBorderWidth);
        mRadius = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_radius, mRadius);
        mGhost = a.getBoolean(R.styleable.Hg_FancyButton_hg_fb_ghost, mGhost);
        // Read before the text below, because the text is upper-cased once, at the moment it is
        // stored.
        mTextAllCaps = a.getBoolean(R.styleable.Hg_FancyButton_hg_fb_textAllCaps, false);
        mIconPosition = a.getInt(R.styleable.Hg_FancyButton_hg_fb_iconPosition, mIconPosition);
        mIconPaddingLeft = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_iconPaddingLeft, mIconPaddingLeft);
        mIconPaddingRight = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_iconPaddingRight, mIconPaddingRight);
        mIconPaddingTop = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_iconPaddingTop, mIconPaddingTop);
        mIconPaddingBottom = a.getDimensionPixelSize(R.styleable.Hg_FancyButton_hg_fb_iconPaddingBottom, mIconPaddingBottom);
        CharSequence text = a.getText(R.styleable.Hg_FancyButton_hg_fb_text);
        if (text != null) {
            mText = mTextAllCaps ? text.toString().toUpperCase() : text;
        }
        // A drawable that cannot be loaded leaves the button without an icon instead of failing
        // the inflation.
        try {
            mIconResource = a.getDrawable(R.styleable.Hg_FancyButton_hg_fb_iconResource);
        } catch (Exception e) {
            mIconResource = null;
        }
    }

    private void initializeFancyButton() {
        setClickable(true);
        setFocusable(true);
        // Example: POSITION_TOP gives a vertical layout with the icon above the text; a value
        // outside 1 to 4 gives a horizontal layout and the icon is never added.
        setOrientation(mIconPosition == POSITION_TOP || mIconPosition == POSITION_BOTTOM ? VERTICAL : HORIZONTAL);
        // START|TOP is the gravity of a LinearLayout when none was set, so only an unset gravity
        // is replaced by CENTER and a gravity given in XML is kept.
        if (getGravity() == (Gravity.START | Gravity.TOP)) {
            setGravity(Gravity.CENTER);
        }
        // Clears earlier children so the icon and text built below are the only ones.
        removeAllViews();
        mTextView = new TextView(getContext());
        // The TextView takes the button's pressed and enabled state, so any state-dependent
        // drawing in it follows the button.
        mTextView.setDuplicateParentStateEnabled(true);
        mTextView.setGravity(mDefaultTextGravity);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
        mTextView.setText(mText);
        mTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (mIconResource != null) {
            mIconView = new ImageView(getContext());
            mIconView.setImageDrawable(mIconResource);
            mIconView.setPadding(mIconPaddingLeft, mIconPaddingTop, mIconPaddingRight, mIconPaddingBottom);
        }
        // The order of addView calls is what puts the icon before or after the text; the
        // orientation only picks the axis.
        if (mIconView != null && (mIconPosition == POSITION_LEFT || mIconPosition == POSITION_TOP)) {
            addView(mIconView);
        }
        addView(mTextView);
        if (mIconView != null && (mIconPosition == POSITION_RIGHT || mIconPosition == POSITION_BOTTOM)) {
            addView(mIconView);
        }
        setupBackground();
        setupTextColor();
    }

    /**
     * Builds the drawable for one state. A ghost button gets a transparent fill but keeps its
     * border, and the border is drawn only when mBorderWidth is above 0.
     */
    private GradientDrawable shape(int color, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(mRadius);
        drawable.setColor(mGhost ? Color.TRANSPARENT : color);
        if (mBorderWidth > 0) {
            drawable.setStroke(mBorderWidth, borderColor);
        }
        return drawable;
    }

    private void setupBackground() {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the disabled entry comes first and
        // wins even while pressed; the empty state set added last matches every other case.
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(mDisabledBackgroundColor, mDisabledBorderColor));
        // Without a focus color, pressing and focus show the default shape.
        if (mFocusBackgroundColor != 0) {
            states.addState(new int[]{android.R.attr.state_pressed}, shape(mFocusBackgroundColor, mBorderColor));
            states.addState(new int[]{android.R.attr.state_focused}, shape(mFocusBackgroundColor, mBorderColor));
        }
        states.addState(new int[]{}, shape(mDefaultBackgroundColor, mBorderColor));
        setBackground(states);
    }

    private void setupTextColor() {
        // mTextView is null until initializeFancyButton has created it.
        if (mTextView != null) {
            // The text color is one value, not a color state list, so setEnabled must call this
            // again to switch between the default and disabled colors.
            mTextView.setTextColor(isEnabled() ? mDefaultTextColor : mDisabledTextColor);
        }
    }

    private int spToPx(float sp) {
        // The cast truncates: at a scaled density of 1.5, 15 sp is 22.5 and becomes 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setText(CharSequence text) {
        // All-caps also applies to text set later; null is stored as is and shows an empty text.
        mText = (mTextAllCaps && text != null) ? text.toString().toUpperCase() : text;
        mTextView.setText(mText);
    }

    public CharSequence getText() {
        // Returns what the TextView holds, which is the upper-cased text when all-caps is on.
        return mTextView.getText();
    }

    public void setTextColor(int color) {
        // Stored as the default color; while the button is disabled the disabled color stays shown
        // until setEnabled(true).
        mDefaultTextColor = color;
        setupTextColor();
    }

    /**
     * @param textSize size in sp
     */
    public void setTextSize(int textSize) {
        // Converted from sp and stored, so the field keeps the pixel unit that
        // initializeFancyButton also uses.
        mDefaultTextSize = spToPx(textSize);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
    }

    public void setTextSingleLine(boolean singleLine) {
        mTextView.setSingleLine(singleLine);
    }

    public void setTypefaceBold() {
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Replaces View's plain color background: the new default color is rebuilt into the state
     * list, keeping the radius, border and other states.
     */
    @Override
    public void setBackgroundColor(int color) {
        mDefaultBackgroundColor = color;
        setupBackground();
    }

    /**
     * Only the disabled fill changes; the disabled border color stays as set from XML or by its
     * default.
     */
    public void setDisableBackgroundColor(int color) {
        mDisabledBackgroundColor = color;
        setupBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super updates the enabled state that the background state list follows; the text color
        // has to be updated by hand.
        super.setEnabled(enabled);
        setupTextColor();
    }
}
