/*
 * Horizontal scroller with its scroll bar hidden that reports each scroll change to an optional
 * listener, together with the furthest it can scroll.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so init runs exactly once.
     */
    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    private OnScrollListener onScrollListener;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(onScrollListener == null){
            return;
        }
        if(getChildAt(0) == null){
            return;
        }
        // The maximum offset is the child's width minus this view's width. A 1200 px child in a
        // 400 px view gives 800, and a child narrower than the view gives a negative value.
        onScrollListener.onScroll(l, getChildAt(0).getWidth() - getWidth());
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener{
        /**
         * maxWidth is the maximum scroll offset, not a view width.
         */
        void onScroll(int scrollX, int maxWidth);
    }
}
