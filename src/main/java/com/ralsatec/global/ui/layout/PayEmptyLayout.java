/*
 * A layout with no content view or toolbar (both ids 0). initData only passes the params to the
 * base, and the empty initViewAfter and showAfter replace the base steps.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.ui.layout.manager.BaseLayout;

import java.util.Map;

public class PayEmptyLayout extends BaseLayout {

    public PayEmptyLayout(Activity context) {
        super(context);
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
    protected void initViewAfter() {

    }

    @Override
    public void initData(Map<String, Object> serializable) {
        super.initData(serializable);

        
    }

    @Override
    public void showAfter() {
        
    }
}
