/*
 * Guest quick-login with no visible layout: once shown, it puts up a cancelable progress whose
 * cancel listener is this dialog, records a tracking event, and starts a no-UI login with the
 * tourist channel value.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import java.util.Map;

/**
 * 游客快速登录界面
 */
public class LoginQuicklyDialog extends BaseDialog implements DialogInterface.OnCancelListener {


    public LoginQuicklyDialog(Activity context) {
        super(context);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        showProgress(null, true, this);
        TrackEvent.T(mContext, "g_l_quickly", "v_end");
        LoginNoUIManager.login(getActivity(), ThirdChannel.TOURIST.getValueInt());
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }


    @Override
    protected void initView(Map<String, Object> params) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
