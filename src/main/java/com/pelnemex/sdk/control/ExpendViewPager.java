/*
 * Makes a ViewPager take the height of the page whose view tag equals the current item, instead of
 * filling the height it is offered. onMeasure measures the pager and each visible child with an
 * AT_MOST height and takes the height of the matching child. It caches the specs it saw, so a
 * repeat measure with no pending layout keeps the previous size. Each page must carry its item
 * position as an Integer tag.
 */
package com.pelnemex.sdk.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExpendViewPager extends ViewPager {
    private static final String TAG = ExpendViewPager.class.getSimpleName();
    private int lastWidthSpec;
    private int lastHeightSpec;

    public ExpendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Remeasuring is skipped only when both incoming specs equal the cached ones or there is
        // no adapter, and a pending layout request forces it even then.
        boolean skip = (lastWidthSpec == widthMeasureSpec && heightMeasureSpec == lastHeightSpec)
                || (getAdapter() == null);
        boolean anyLayoutRequest = isLayoutRequested();
        if (!skip || anyLayoutRequest) {
            int biggestHeight = 0;
            // Integer.MIN_VALUE is the AT_MOST mode bit, so children may grow to any height below
            // 2^29 - 1 rather than being stretched to the pager.
            int specHeight = MeasureSpec.makeMeasureSpec((1 << 29) - 1, Integer.MIN_VALUE);
            super.onMeasure(widthMeasureSpec, specHeight);
            int count = getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == GONE) continue;
                    measureChild(child, widthMeasureSpec, specHeight);
                    if (getCurrentItem() == (int) child.getTag()) {
                        // If no child's tag matches the current item, the measured height stays 0.
                        biggestHeight = child.getMeasuredHeight();
                    }
                }
                setMeasuredDimension(getMeasuredWidth(), biggestHeight);
            }
            lastWidthSpec = widthMeasureSpec;
            // Caches the AT_MOST spec built above, not the heightMeasureSpec received.
            lastHeightSpec = specHeight;
        } else {
            // Reapplies the size from the last full measure.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
