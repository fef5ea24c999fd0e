/*
 * GridView that lays out at the full height of all its rows so it can sit inside a scrolling
 * parent. Only the height spec changes, and the constructors pass through.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Description:  嵌套在ScrollView下的GridView
 */
public class TypeGridView extends GridView {
    public TypeGridView(Context context) {
        super(context);
    }

    public TypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a bound of Integer.MAX_VALUE >> 2, the largest value the spec's size bits
        // hold, lets the grid take its whole content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
