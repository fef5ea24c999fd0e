package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A BaseDialog without toolbar: the content layout sits centred in a full-screen window, sized by
 * getLayoutWidth() / getLayoutHeight(), which subclasses override to give their own size.
 */
public abstract class NormalBaseDialog extends BaseDialog {

    public NormalBaseDialog(Activity context) {
        super(context);
    }

    @Override
    protected View getToolbar() {
        return null;
    }

    @Override
    public void setContentView(View view) {
        // The content gets the subclass's own size and is centred inside the window.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        params.gravity = Gravity.CENTER;
        setContentView(view, params);
        // The window is then stretched to the full screen, so the area around the centred content
        // is still part of the dialog window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}
