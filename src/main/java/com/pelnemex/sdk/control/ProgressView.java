/*
 * Draws a progress bar by sizing a drawable to a fraction of the view's width, clipped to a
 * rounded outline. The measured flag is set in onMeasure and cleared at the start of onDraw, so it
 * marks a measure that no draw has followed yet. setProgressDrawable reads that flag to decide
 * whether to post a redraw.
 */
package com.pelnemex.sdk.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * progress view,按进度裁剪绘制 progress drawable。
 */
public class ProgressView extends View {
    private boolean measured;
    private Drawable progressDrawable;
    /**
     * Fraction of the width to fill; 0 draws nothing, and the value is not clamped.
     */
    private float progress;
    private Path clipPath = new Path();
    private RectF bounds = new RectF();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 使用drawable resource 作为progress drawable
     */
    public void setProgressDrawable(int id) {
        Resources res = getResources();
        Drawable d = res.getDrawable(id);
        setProgressDrawable(d);
    }

    public void setProgressDrawable(Drawable d) {
        progressDrawable = d;
        // A redraw is posted only when no measure is waiting for a draw and no layout is
        // requested.
        if (!measured && !isLayoutRequested()) {
            postInvalidate();
        }
    }

    /**
     * Only stores the value; the bar changes on the next draw, so callers must invalidate
     * themselves.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measured) {
            measured = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (measured) {
            measured = false;
        }
        if (progressDrawable == null || progress == 0) {
            return;
        }

        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Corner radius is half the view's width on both axes.
        clipPath.addRoundRect(
                bounds, getWidth() / 2, getWidth() / 2, Path.Direction.CW
        );
        canvas.clipPath(clipPath);
        // Example: width 200 and progress 0.35 give a drawable 70 pixels wide, starting at the
        // left edge.
        int w = Math.round(getWidth() * progress);
        progressDrawable.setBounds(0, 0, w, getHeight());
        progressDrawable.draw(canvas);
    }
}
