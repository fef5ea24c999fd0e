package com.ralsatec.global.ui.dialog;

import android.app.Activity;

/**
 * The web page of the "more" pay channels (PayMoreLayout). It takes the same params as the Xsolla
 * page ("xsollaUrl", "pay_listener", "order_result") and reports the result the same way, so it
 * is that dialog under its own name.
 */
public class MorePayWebDialog extends XsollaWebDialog {

    /**
     * Only the Activity constructor is given, since DialogStack builds every dialog by reflection
     * on exactly that constructor.
     */
    public MorePayWebDialog(Activity context) {
        super(context);
    }
}
