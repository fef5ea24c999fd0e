package com.ralsatec.global.widget.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * Draws the background of a round view: a GradientDrawable with the corner radius (one for all
 * corners or one per corner), a stroke, and a pressed state when a press color is given. The
 * Hg_RoundView attrs are read from the view's XML.
 */
public class RoundViewDelegate {
    private final View view;
    private final Context context;
    /**
     * Both drawables are reused and changed in place on every rebuild.
     */
    private final GradientDrawable gdBackground = new GradientDrawable();
    private final GradientDrawable gdBackgroundPress = new GradientDrawable();
    private int backgroundColor;
    /**
     * Integer.MAX_VALUE (0x7FFFFFFF) means "no press color", so that exact ARGB value cannot be
     * used as a press color.
     */
    private int backgroundPressColor = Integer.MAX_VALUE;
    private int cornerRadius;
    private int cornerRadiusTL;
    private int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor = Integer.MAX_VALUE;
    private boolean isRadiusHalfHeight;
    private boolean isWidthHeightEqual;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Without attrs every value stays 0 and no press color is set: transparent, no stroke,
        // square corners.
        if (attrs == null) {
            return;
        }
        // The styleable holds the attr ids of R, which are mapped to the run-time ids; the names
        // sort the same way, so the array stays sorted and the R indexes stay valid.
        int[] styleable = new int[R.styleable.Hg_RoundView.length];
        for (int i = 0; i < styleable.length; i++) {
            styleable[i] = ResUtils.id(context, R.styleable.Hg_RoundView[i]);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, styleable);
        backgroundColor = ta.getColor(R.styleable.Hg_RoundView_hg_rv_backgroundColor, 0);
        backgroundPressColor = ta.getColor(R.styleable.Hg_RoundView_hg_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_cornerRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.Hg_RoundView_hg_rv_strokeColor, 0);
        strokePressColor = ta.getColor(R.styleable.Hg_RoundView_hg_rv_strokePressColor, Integer.MAX_VALUE);
        isRadiusHalfHeight = ta.getBoolean(R.styleable.Hg_RoundView_hg_rv_isRadiusHalfHeight, false);
        isWidthHeightEqual = ta.getBoolean(R.styleable.Hg_RoundView_hg_rv_isWidthHeightEqual, false);
        cornerRadiusTL = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_cornerRadius_TL, 0);
        cornerRadiusTR = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_cornerRadius_TR, 0);
        cornerRadiusBL = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_cornerRadius_BL, 0);
        cornerRadiusBR = ta.getDimensionPixelSize(R.styleable.Hg_RoundView_hg_rv_cornerRadius_BR, 0);
        ta.recycle();
    }

    /**
     * Each setter rebuilds the background at once.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }

    private void setDrawable(GradientDrawable gd, int color, int strokeColor) {
        gd.setColor(color);
        // Any corner radius above 0 replaces cornerRadius. Unset corners stay square, for example
        // TL=8 alone rounds only the top-left corner.
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            // 8 values: top-left, top-right, bottom-right, bottom-left, each as x and y radius
            gd.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
                    cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
        } else {
            gd.setCornerRadius(cornerRadius);
        }
        // Always applied; a width of 0 draws no stroke.
        gd.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Builds the background again from the current values; the round views call it from onLayout,
     * once the height is known for isRadiusHalfHeight.
     */
    public void setBgSelector() {
        if (isRadiusHalfHeight && view.getHeight() > 0) {
            // For example, a height of 48 gives a radius of 24. This overwrites any radius set
            // earlier and has no effect when per-corner radii are set.
            cornerRadius = view.getHeight() / 2;
        }
        setDrawable(gdBackground, backgroundColor, strokeColor);
        // With no press colors the plain drawable is used, without a state list.
        if (backgroundPressColor == Integer.MAX_VALUE && strokePressColor == Integer.MAX_VALUE) {
            view.setBackground(gdBackground);
            return;
        }
        // A missing press color falls back to the normal one.
        setDrawable(gdBackgroundPress,
                backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor,
                strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor);
        StateListDrawable bg = new StateListDrawable();
        // Pressed is added before the empty state because the first matching entry wins.
        bg.addState(new int[]{android.R.attr.state_pressed}, gdBackgroundPress);
        bg.addState(new int[]{}, gdBackground);
        view.setBackground(bg);
    }
}
