/*
 * Draws a fixed-length PIN entry field on top of a single edit text, showing one dot per typed
 * character instead of the text itself. Style attributes set the cell count, colours, dot radius
 * and one of three cell styles: a bordered box with dividers and a highlighted current cell,
 * underlines, or separate rounded boxes. Size changes fix the cell geometry that every draw step
 * reads, and each text change updates the dot count and caret cell and then redraws. Once the text
 * reaches the cell count, the listener is told either the entered value or whether it equals a
 * preset compare value.
 */
package com.pelnemex.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelnemex.sdk.R;

/**
 * 带边框的密码输入框
 * 用单个Edittext去实现的一个密码框，输入的字符以圆点显示
 */
public class PasswordInputView extends AppCompatEditText {
    private Context context;
    private Paint dividePaint;
    private Paint circlePaint;
    private Paint bottomLinePaint;
    private Paint borderPaint;
    private RectF borderRect;
    private RectF cellRect;

    /**
     * Default dot radius in pixels, replaced by the radius attribute when one is set.
     */
    private int radius = 10;    //圆点半径
    /**
     * Also the divisor for all cell geometry, so it must be positive.
     */
    private int maxCount = 6 ;   //最大密码长度
    private int textLength = 0;
    private int circleColor = Color.BLACK;  //圆点颜色
    private int bottomLineColor = Color.GRAY;   //底部一线颜色
    private int borderColor = Color.GRAY;   //边框颜色
    private int divideLineWidth = 2;    //分割线宽度
    private int divideLineColor = Color.GRAY;   //分割线颜色
    private int cellWidth;  //格子的宽度
    private int height;
    private int width;
    private float firstCenterX;
    private float centerY;
    private float currentCenterX;
    private int lineLength; //底线长
    private int psdType = 0;    //密码显示类型
    private int rectAngle = 0;  //矩形边框的角度
    private int focusedColor = Color.BLUE;  //获得焦点时的颜色
    private String comparePassword = null;
    private OnPasswordCompareListener compareListener;
    private int caretIndex = 0; //光标位置

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        borderRect = new RectF();
        cellRect = new RectF();
        // Attributes are read before the paints are built and before the length filter is set, so
        // both use the configured colours and cell count rather than the defaults.
        readAttributes(attrs);
        initPaints();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // Caps the text at one character per cell, which also keeps the dot loop within the drawn
        // cells.
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxCount)
        });
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordInputView);
        maxCount = typedArray.getInt(R.styleable.PasswordInputView_maxCount, maxCount);
        circleColor = typedArray.getColor(R.styleable.PasswordInputView_circleColor, circleColor);
        bottomLineColor = typedArray.getColor(R.styleable.PasswordInputView_bottomLineColor, bottomLineColor);
        radius = typedArray.getDimensionPixelOffset(R.styleable.PasswordInputView_radius, radius);
        divideLineWidth = typedArray.getDimensionPixelSize(R.styleable.PasswordInputView_divideLineWidth, divideLineWidth);
        divideLineColor = typedArray.getColor(R.styleable.PasswordInputView_divideLineColor, divideLineColor);
        psdType = typedArray.getInt(R.styleable.PasswordInputView_psdType, psdType);
        rectAngle = typedArray.getDimensionPixelOffset(R.styleable.PasswordInputView_rectAngle, rectAngle);
        focusedColor = typedArray.getColor(R.styleable.PasswordInputView_focusedColor, focusedColor);
        typedArray.recycle();
    }

    /**
     * 初始化画笔，设置画笔的的属性
     */
    private void initPaints() {
        //密码圆点
        circlePaint = createPaint(5, Paint.Style.FILL, circleColor);
        //底部一线
        bottomLinePaint = createPaint(2, Paint.Style.FILL, bottomLineColor);
        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);
        // The divider paint takes borderColor, so the divider colour read from attributes does not
        // reach it.
        dividePaint = createPaint(divideLineWidth, Paint.Style.FILL, borderColor);
    }

    /**
     * 画笔不同只需要知道3个属性，设置宽度，设置风格，设置颜色
     */
    private Paint createPaint(int strokWidth, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokWidth);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);   //消除锯齿
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        //计算格子的尺寸
        cellWidth = w / maxCount;
        firstCenterX = w / maxCount / 2;
        centerY = h / 2;
        //底线宽度
        lineLength = w / (maxCount + 2);
        borderRect.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //按密码显示类型画边框、下划线或矩形格子，最后画密码圆点
        switch (psdType) {
            case 0:
                drawBorderAndDividers(canvas);
                drawFocusedCell(canvas, caretIndex);
                break;
            case 1:
                drawBottomLines(canvas);
                break;
            case 2:
                drawRectBorders(canvas);
                break;
        }
        drawCircles(canvas);
    }

    /**
     * 画外边框和分割边线
     */
    private void drawBorderAndDividers(Canvas canvas) {
        //1，画外框
        canvas.drawRoundRect(borderRect, rectAngle, rectAngle, borderPaint);
        //2，画分割线
        for (int i = 0; i < maxCount - 1; i++) {
            // Draws maxCount - 1 vertical lines on the inner cell boundaries. With a cell width of
            // 100 they fall at x = 100, 200, 300, 400 and 500.
            canvas.drawLine(cellWidth * (i + 1), 0, cellWidth * (i + 1), height, dividePaint);
        }
    }

    /**
     * 当前输入位置背景颜色
     */
    private void drawFocusedCell(Canvas canvas, int index) {
        // When every cell is filled, the caret index equals maxCount, so there is no cell left to
        // highlight.
        if (index > maxCount -1){
            return;
        }
        cellRect.set(index * cellWidth, 0, (index + 1) * cellWidth, height);
        canvas.drawRoundRect(cellRect, rectAngle, rectAngle,
                createPaint(3, Paint.Style.STROKE, focusedColor));
    }

    /**
     * 画底部的线
     */
    private void drawBottomLines(Canvas canvas) {
        for (int i = 0; i < maxCount; i++) {
            // Same as firstCenterX * (2i + 1), the centre of cell i. With a first centre of 50 the
            // centres are 50, 150, 250 and so on.
            currentCenterX = firstCenterX + 2 * i * firstCenterX;
            // The line sits on the bottom edge. With a length of 75, lineLength / 2 is 37, so the
            // first line runs from x = 13 to x = 87.
            canvas.drawLine(currentCenterX - lineLength / 2, height,
                    currentCenterX + lineLength / 2, height, bottomLinePaint);
        }
    }

    /**
     * 画矩形边框
     */
    private void drawRectBorders(Canvas canvas) {
        for (int i = 0; i < maxCount; i++) {
            // Each box is shrunk by 10 px on its right side, and by 10 px on its left side except
            // for the first box, which leaves gaps between boxes.
            cellRect.set(i * cellWidth + (i == 0 ? 0 : 10), 0, (i + 1) * cellWidth - 10, height);
            canvas.drawRoundRect(cellRect, rectAngle, rectAngle,
                    createPaint(3, Paint.Style.STROKE, borderColor));
        }
    }

    /**
     * 画密码圆点
     */
    private void drawCircles(Canvas canvas) {
        for (int i = 0; i < textLength; i++) {
            // One dot for each character, centred in its cell. Because the length filter caps the
            // text, there are never more dots than cells.
            canvas.drawCircle(firstCenterX + 2 * i * firstCenterX, centerY, radius, circlePaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The caret index is the end of the latest edit, so it marks the cell where the next
        // character goes.
        caretIndex = start + lengthAfter;
        String content = text.toString();
        textLength = content.length();
        //输入内容达到最大长度，进行回调处理
        if(textLength == maxCount && compareListener != null) {
            //未设置需要比对的密码，回传输入的密码
            if(TextUtils.isEmpty(comparePassword)) {
                // The trimmed text is reported, while textLength counts untrimmed characters, so
                // spaces count toward the full-length trigger.
                compareListener.onInputComplete(getPasswordString());
            } else {
                if(TextUtils.equals(comparePassword, getPasswordString())) {    //密码一致，回调具体处理类
                    compareListener.onPasswordMatched(getPasswordString());
                } else {
                    compareListener.onPasswordMismatched(comparePassword, getPasswordString());
                }
            }
        }
        // Forces a redraw so the dots and the highlighted cell follow the new text.
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 光标设置成最后,就不会选中
        if (selStart == selEnd) {
            // A collapsed selection is always moved to the end, so the caret cannot sit inside the
            // text and edits only happen at the tail.
            setSelection(getText().length());
        }
    }

    public String getPasswordString() {
        return getText().toString().trim();
    }

    /**
     * Exactly one method is called each time the text reaches full length: onInputComplete when no
     * compare value is set, otherwise matched or mismatched.
     */
    public interface OnPasswordCompareListener {
        void onPasswordMatched(String password);
        void onPasswordMismatched(String comparePsd, String inputPsd);
        void onInputComplete(String inputPsd);
    }

    /**
     * Despite its name, this overload registers the listener. The String overload sets the value
     * to compare against.
     */
    public void setComparePassword(OnPasswordCompareListener listener) {
        this.compareListener = listener;
    }

    public void setComparePassword(String password) {
        this.comparePassword = password;
    }
}
