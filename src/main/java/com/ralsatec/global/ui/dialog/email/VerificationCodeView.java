package com.ralsatec.global.ui.dialog.email;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

/**
 * Draws an image verification code: the characters spread over the width, each slightly turned
 * and coloured, over a few noise lines. It shows the code the server sent (setvCode).
 */
public class VerificationCodeView extends View {

    private static final int LINE_COUNT = 4;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCode;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * The code always comes from the server through setvCode; the view makes none of its own.
     */
    public void setNetCode(boolean isNetCode) {
        invalidate();
    }

    public void setvCode(String code) {
        // A null code is stored as empty, which draws the background and the lines but no
        // characters.
        mCode = code == null ? "" : code;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn until layout has given a size and a code has been set.
        if (width <= 0 || height <= 0 || mCode == null) {
            return;
        }
        // The code seeds the noise, so one code always looks the same across redraws.
        Random random = new Random(mCode.hashCode());
        canvas.drawColor(Color.rgb(240, 242, 245));
        for (int i = 0; i < LINE_COUNT; i++) {
            // Line colour channels stay below 160 and text channels below 120, so the text is
            // darker than the lines on the light background.
            mLinePaint.setColor(randomColor(random, 160));
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), mLinePaint);
        }
        int count = mCode.length();
        if (count == 0) {
            return;
        }
        // Each character gets an equal cell. For example, a 200 px view with 4 characters gives 50
        // px cells, and each glyph is centred in its cell.
        float cell = (float) width / count;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This baseline centres the glyph box vertically. Ascent is negative: with ascent −20 and
        // descent 5 on a 60 px view, the baseline is 30 + 7.5 = 37.5.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < count; i++) {
            String c = String.valueOf(mCode.charAt(i));
            float x = cell * i + (cell - mTextPaint.measureText(c)) / 2f;
            mTextPaint.setColor(randomColor(random, 120));
            canvas.save();
            // Each character turns by −15 to +15 degrees about its own centre. Save and restore
            // keep the turns from adding up from one character to the next.
            canvas.rotate(random.nextInt(31) - 15, x + mTextPaint.measureText(c) / 2f, height / 2f);
            canvas.drawText(c, x, baseline, mTextPaint);
            canvas.restore();
        }
    }

    private int randomColor(Random random, int max) {
        return Color.rgb(random.nextInt(max), random.nextInt(max), random.nextInt(max));
    }
}
