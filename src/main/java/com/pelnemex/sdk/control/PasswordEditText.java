/*
 * Draws a PIN-style field: a row of rounded boxes, one per expected character, and a filled dot
 * for each typed character, painted over the normal EditText content. onTextChanged keeps
 * inputLength in step with the text and triggers a redraw, and onDraw lays out the boxes from the
 * view's width and height. Setters store the new look in fields and in the two Paint objects, then
 * post a redraw. A finish listener is told once the text reaches the expected length.
 */
package com.pelnemex.sdk.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PasswordEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Number of boxes drawn and the text length that counts as complete; defaults to 6.
     */
    private int passwordLength = 6;

    private Paint fillPaint;
    /**
     * Applied as the stroke width of fillPaint, whose style is FILL.
     */
    private int fillWidth = 8;
    private int fillRadius = 6;
    private int fillColor = 0xfff4f7f7;

    private Paint passwordPaint;
    private int passwordWidth = 12;
    private int passwordColor = 0xff666666;

    /**
     * Current text length, set in onTextChanged and read by onDraw as the dot count.
     */
    private int inputLength;

    private OnFinishListener finishListener;

    public PasswordEditText(Context context) {
        super(context);
        initPaints(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    /**
     * Both paints take their colours and widths from the field defaults; attrs is not read here.
     */
    private void initPaints(Context context, AttributeSet attrs) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(fillWidth);
        fillPaint.setStyle(Paint.Style.FILL);

        passwordPaint = new Paint();
        passwordPaint.setAntiAlias(true);
        passwordPaint.setColor(passwordColor);
        passwordPaint.setStrokeWidth(passwordWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Gap between square boxes of side height. Example: width 600, height 80, length 6 gives
        // (600 - 480) / 5 = 24. Integer division; a length of 1 has no gaps.
        int spacing = passwordLength > 1 ? (width - height * passwordLength) / (passwordLength - 1) : 0;
        // Horizontal step from one box's left edge to the next; in the example above 80 + 24 =
        // 104.
        float pitch = height + spacing;


        // Colour is reapplied on each draw so fillPaint matches fillColor.
        fillPaint.setColor(fillColor);
        // Each box is a square of side height, starting at the left edge and shifted by pitch for
        // each next box.
        RectF rectF = new RectF(0, 0, height, height);
        for (int i = 0; i < passwordLength; i++) {
            canvas.drawRoundRect(rectF, fillRadius, fillRadius, fillPaint);
            rectF.offset(pitch, 0);
        }

        float cy = height / 2;
        // Dots are centred in equal slices of width / passwordLength, not on the box pitch: width
        // 600 and length 6 give slices of 100, so dot i sits at 100 * i + 50 at mid-height, with
        // radius passwordWidth.
        float cx = width / passwordLength / 2;
        for (int i = 0; i < inputLength; i++) {
            canvas.drawCircle(width * i / passwordLength + cx, cy, passwordWidth, passwordPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        inputLength = text.length();
        invalidate();
        // Fires on every change that leaves the text at or above passwordLength, so one entry can
        // call the listener more than once.
        if (inputLength >= passwordLength && finishListener != null) {
            finishListener.onFinish();
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Changes the box count and the completion threshold; text already entered is not trimmed and
     * the listener is not called.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        postInvalidate();
    }

    public void setFillWidth(int fillWidth) {
        this.fillWidth = fillWidth;
        fillPaint.setStrokeWidth(fillWidth);
        postInvalidate();
    }

    public float getFillWidth() {
        return fillWidth;
    }

    public void setFillRadius(int fillRadius) {
        this.fillRadius = fillRadius;
        postInvalidate();
    }

    public float getFillRadius() {
        return fillRadius;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        postInvalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Serves both as the dot radius in onDraw and as passwordPaint's stroke width.
     */
    public void setPasswordWidth(int passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(passwordWidth);
        postInvalidate();
    }

    public float getPasswordWidth() {
        return passwordWidth;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        postInvalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }
}
