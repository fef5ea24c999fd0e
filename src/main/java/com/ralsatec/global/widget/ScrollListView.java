/*
 * ListView that measures its height as the full height of all its rows, for use inside a scrolling
 * parent. Only onMeasure changes, and the constructors pass straight through.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Description:  嵌套在ScrollView下的ListView
 */
public class ScrollListView extends ListView {
    // 在xml文件中使用的构造函数
    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 在代码中new ScrollListView的时候使用的构造器
    public ScrollListView(Context context) {
        super(context);
    }

    // 拥有自定义属性的View在加载的时候使用的构造器
    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * MeasureSpec.AT_MOST含义：子布局告诉父布局，我需要一个多高的坑位，
         * 当你给坑位的时候，不能超出我最大能给予的值。
         * 以一个足够大的高度测量，使列表完整展开
         */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // The size shifted right by 2 fits the 30 size bits of a MeasureSpec, whose top two bits
        // hold the mode. Under AT_MOST, the list sums its row heights up to that bound.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
