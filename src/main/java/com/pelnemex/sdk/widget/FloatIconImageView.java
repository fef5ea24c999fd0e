/*
 * Draws the image and, when enabled, a small tip marker over it: a filled circle outlined in
 * white. setTipOn shows or hides the marker, and setTipExpanded chooses which of two positions it
 * takes. Both setters invalidate, so onDraw repaints with the new state. Marker sizes are set in
 * dp and scaled by screen density when the styles are built in the constructors.
 */
package com.pelnemex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelnemex.sdk.R;

public class FloatIconImageView extends AppCompatImageView {
    /**
     * Hiding the tip leaves this flag as it was, so turning the tip back on restores the last
     * position.
     */
    private boolean tipOn = false;
    private boolean tipExpanded = false;

    public FloatIconImageView(Context context) {
        super(context);
        initStyles();
    }

    public FloatIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyles();
    }

    /**
     * Both constructors call this so the styles exist before the first onDraw, which reads them.
     */
    private void initStyles() {
        fillStyle = new FillStyle();
        strokeStyle = new StrokeStyle();
    }

    private class FillStyle {
        /**
         * A 6 dp radius, for example 12 px at density 2.
         */
        int radius = (int) (6 * getContext().getResources().getDisplayMetrics().density);
        int color = ContextCompat.getColor(getContext(), R.color.colorCircleTip);
    }

    private class StrokeStyle {
        int radius;
        int strokeWidth;
        int color;

        public StrokeStyle() {
            float scale = getContext().getResources().getDisplayMetrics().density;
            radius = (int) (6 * scale);
            strokeWidth = (int) (1 * scale);
            color = Color.WHITE;
        }
    }

    private FillStyle fillStyle;
    private StrokeStyle strokeStyle;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipOn) {
            // Math.cos takes radians, so for a view 100 px wide r is about 52.5.
            float r = (float) (getWidth() * Math.cos(45));
            if (tipExpanded) {
                drawTopTip(canvas, r);
            } else {
                drawTopRightTip(canvas, r);
            }
        }
    }

    private void drawTopRightTip(Canvas canvas, float r) {

        // With width 100, r about 52.5 and fill radius 12, cx = 100 - 26.25 + 6 = 79.75 and cy =
        // 50 - 26.25 - 6 = 17.75, near the top-right corner.
        float cx = getWidth() - (r / 2) + fillStyle.radius / 2, cy = getWidth() / 2 - r / 2 - fillStyle.radius / 2;

        Paint fillPaint = getFillPaint();

        canvas.drawCircle(cx, cy, fillStyle.radius, fillPaint);

        Paint strokePaint = getStrokePaint();

        canvas.drawCircle(cx, cy, strokeStyle.radius, strokePaint);
    }

    private void drawTopTip(Canvas canvas, float r) {
        // Both coordinates use the same formula, so the circle sits on the diagonal; with the same
        // numbers it lands at (17.75, 17.75).
        float cx = getWidth() / 2 - r / 2 - fillStyle.radius / 2, cy = getWidth() / 2 - r / 2 - fillStyle.radius / 2;

        Paint fillPaint = getFillPaint();

        canvas.drawCircle(cx, cy, fillStyle.radius, fillPaint);

        Paint strokePaint = getStrokePaint();

        canvas.drawCircle(cx, cy, strokeStyle.radius, strokePaint);
    }

    private Paint getStrokePaint() {
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeStyle.strokeWidth);
        return strokePaint;
    }

    private Paint getFillPaint() {
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillStyle.color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        return fillPaint;
    }

    private Drawable getCompoundDrawables() {
        return getBackground();
    }

    public void setTipOn(boolean on) {
        tipOn = on;
        invalidate();
    }

    // Only takes effect while the tip is shown
    public void setTipExpanded(boolean expanded) {
        // Calls made while the tip is off are ignored and trigger no redraw.
        if (tipOn) {
            tipExpanded = expanded;
            invalidate();
        }
    }
}
