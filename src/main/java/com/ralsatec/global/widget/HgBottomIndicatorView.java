/*
 * Draws a row of rounded indicator cells, where the cell at selectIndex is a wide bar in the
 * select color and every other cell is a small cell in the normal color. The constructor reads the
 * count, the selected index and both colors from XML attributes. init then converts the fixed dp
 * sizes to pixels and builds one paint per color. onDraw walks the cells from left to right,
 * reusing one RectF, and setSelectIndexAndTotalCount changes the state and asks for a redraw.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

import java.util.Arrays;

public class HgBottomIndicatorView extends View {
    private Paint selectPaint, normalPaint;
    private int totalCount, selectIndex;
    private RectF mRect;
    private int roundRadius;
    private int selectItemWidth;
    private int shapeWidth;//格子之间的间距
    private int size; //普通格子的宽度
    private int mSelectColor = SELECT_COLOR;
    private int mNormalColor = NORMAL_COLOR;


    private static final int NORMAL_COLOR = 0xffdddddd;
    private static final int SELECT_COLOR = 0xffeb433c;

    public HgBottomIndicatorView(Context context) {
        this(context, null);
    }

    public HgBottomIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HgBottomIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The four attribute ids are sorted because obtainStyledAttributes expects its attrs
            // array in ascending order. Sorting moves the ids away from their original slots, so
            // each value's index is found again with binarySearch on the sorted array.
            int[] rs = new int[4];
            rs[0] = ResUtils.id(context, R.attr.count);
            rs[1] = ResUtils.id(context, R.attr.select_index);
            rs[2] = ResUtils.id(context, R.attr.select_color);
            rs[3] = ResUtils.id(context, R.attr.normal_color);
            Arrays.sort(rs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, rs, 0, 0);
            int idF = Arrays.binarySearch(rs, ResUtils.id(context, R.attr.count));
            // Without a count attribute, two cells are drawn and the first one is selected.
            totalCount = typedArray.getInt(idF, 2);
            int indexF = Arrays.binarySearch(rs, ResUtils.id(context, R.attr.select_index));
            selectIndex = typedArray.getInt(indexF, 0);
            int selectColorF = Arrays.binarySearch(rs, ResUtils.id(context, R.attr.select_color));
            mSelectColor = typedArray.getColor(selectColorF, SELECT_COLOR);
            int normalColorIdF = Arrays.binarySearch(rs, ResUtils.id(context, R.attr.normal_color));
            mNormalColor = typedArray.getColor(normalColorIdF, NORMAL_COLOR);
            typedArray.recycle();
        }
        // init runs after the attributes are read so the paints take the XML colors; nothing
        // updates the paint colors later.
        init(context);
    }

    private void init(Context context) {
        roundRadius = dpToPx(context, 6);
        size = dpToPx(context, 6);
        selectItemWidth = dpToPx(context, 19);
        shapeWidth = dpToPx(context, 5);
        mRect = new RectF();

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(mNormalColor);


        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(mSelectColor);
    }

    /**
     * Resets the shared rect before each drawing pass to zero width at the left edge and the
     * height of one normal cell.
     */
    private void zeroRect() {
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = 0;
        mRect.bottom = size;
    }

    /**
     * The cast drops fractions. For example, at density 2.0, 6dp gives 12px.
     */
    public int dpToPx(Context c, float dp) {
        DisplayMetrics r = c.getResources().getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        zeroRect();
        // Trace with totalCount 3, selectIndex 1 and density 3.0 (normal cell 18, selected cell
        // 57, gap 15): cell 0 spans 0 to 18, cell 1 spans 33 to 90 and cell 2 spans 105 to 123. A
        // selectIndex outside 0 to totalCount-1 leaves every cell normal.
        for (int i = 0; i < totalCount; i++) {
            if (i == selectIndex) {
                mRect.right += selectItemWidth;
                canvas.drawRoundRect(mRect, roundRadius, roundRadius, selectPaint);
                mRect.left = mRect.left + selectItemWidth + shapeWidth;
            } else {
                mRect.right += size;
                canvas.drawRoundRect(mRect, roundRadius, roundRadius, normalPaint);
                mRect.left = mRect.left + size + shapeWidth;
            }
            // Collapses the rect to zero width at the next cell's start, so the next += adds just
            // that cell's width.
            mRect.right = mRect.left;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = dpToPx(getContext(), 43);
        // The wrap_content height is the corner radius, which is 6dp, the same as a normal cell's
        // height.
        int height = roundRadius;

        // When neither dimension is wrap_content, no branch runs and the size from super.onMeasure
        // stands.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, height);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, heightSpecSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSpecSize, height);
        }

    }

    /**
     * Only invalidate is called, so the wrap_content width stays 43dp whatever the count.
     */
    public void setSelectIndexAndTotalCount(int selectIndex, int totalCount) {
        this.selectIndex = selectIndex;
        this.totalCount = totalCount;
        invalidate();
    }


}
