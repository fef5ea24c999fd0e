/*
 * Base for layouts that enter by sliding up from the bottom and leave by sliding down. It supplies
 * no content view or toolbar (both ids 0) and an empty initView, so subclasses override those. The
 * show and back hooks wrap the base behaviour in slide animations, which ResUtil looks up by
 * resource name.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ResUtil;

/**
 * 自定义从下方弹出的layout
 */
public class BasePayViewLayout extends BaseLayout {

    public BasePayViewLayout(Activity context) {
        super(context);
    }

    public BasePayViewLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePayViewLayout(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean onBackPressed() {
        // Back is reported as handled at once, but the base removal runs only from onAnimationEnd,
        // so the layout stays on screen while it slides out.
        Animation removeAnim = AnimationUtils.loadAnimation(mContext, ResUtil.getAnimId(mContext, "hg_sdk_slide_out_down"));
        startAnimation(removeAnim);
        removeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BasePayViewLayout.super.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return true;
    }

    @Override
    public void showAfter() {
        // The base show step runs first, then the slide-in starts on this view.
        super.showAfter();
        Animation inAnim = AnimationUtils.loadAnimation(mContext, ResUtil.getAnimId(mContext, "hg_sdk_slide_in_up"));
        startAnimation(inAnim);
    }
}
