/*
 * A dialog with no view of its own that, once shown, sends the user on to the next login dialog.
 * The constructor and showAfter pass paired "v_start" and "v_end" markers under "g_l_getlogtype"
 * to TrackEvent.TS. initData stores the "dialog_back" param, and initSDK hands it on to
 * LoginDialog. When the one-shot ConstantUtils.hasInvokeSdkLogout flag is set and a past SDK user
 * is found, LoginHistoryDialog opens instead of LoginDialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.LoginUtils;

import java.util.Map;

public class IndexDialog extends BaseDialog {
    /**
     * Read from the "dialog_back" param in initData, with false given as the fallback, and passed
     * on to LoginDialog unchanged.
     */
    private boolean canBack;

    @Override
    protected View getToolbar() {
        return null;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected void initView(Map<String, Object> params) {
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        canBack = getDataParam("dialog_back", false);
    }

    public IndexDialog(Activity context) {
        super(context);
        TrackEvent.TS(context, "g_l_getlogtype", "v_start");
    }

    @Override
    public void showAfter() {

        super.showAfter();

        TrackEvent.TS(mContext, "g_l_getlogtype", "v_end", "can_back", canBack);
        initSDK();
    }

    private void initSDK() {
        if (GlobalInit.isAllInited()) {
            TrackEvent.T(mContext, "g_l_getlogtype", "login_list", LoginUtils.getLoginModeString());
            LoginUtils.registerDevice(mContext);
        }
        // The flag is cleared before the history check, so it redirects at most once even when no
        // history user exists.
        if (ConstantUtils.hasInvokeSdkLogout) {
            ConstantUtils.hasInvokeSdkLogout = false;
            if (LoginUtils.getHistoryLatestLoginSdkUser(mContext) != null) {
                // The early return stops LoginDialog from also opening on top of the history
                // dialog.
                DialogStack.startDialog(mContext, LoginHistoryDialog.class, DialogStack.createParams().putNew(KeyConstants.KEY_OVERLAY, true));
                return;
            }
        }
        // Default path: the overlay flag plus the canBack value read in initData.
        DialogStack.CMap<String, Object> map = DialogStack.createParams().putNew(KeyConstants.KEY_OVERLAY, true)
                .putNew("dialog_back", canBack);
        DialogStack.startDialog(mContext, LoginDialog.class, map, true);
    }
}
