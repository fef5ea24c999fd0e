/*
 * Shows a reminder when the logged-in account has a pending cancellation. It displays the suid and
 * the time the cancellation was created, and keeps the continue button disabled until the checkbox
 * is ticked. The left button switches accounts through the history login page. The right button
 * posts ACTION_LOGOUT with type 1, and on success clears the cancellation flag on the global login
 * result. It then routes to whichever follow-up dialog name was passed in the params. An optional
 * listener receives "10" when switching accounts, and the type param on every resume.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings(value = {"unused", "unchecked"})
public class AccountCancellatingTipDialog extends BaseDialog {

    private FancyButton btnLeft;
    private FancyButton btnRight;
    // The next dialog name defaults to an empty string, so the routing in onSuccess can call
    // equals on it without a null check. An unmatched name falls through to closing all dialogs.
    private String nextDialogName;
    private String nextNextDialogName;
    private IResultListener updateTypeListener;
    private int type;

    public AccountCancellatingTipDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_acc_cancel_delting_tip;
    }

    @Override
    public void initData(Map<String, Object> cacheData) {
        super.initData(cacheData);
        nextDialogName = getDataParam(Constants.DIALOG_PARAM_NEXT_DIALOG, "");
        nextNextDialogName = getDataParam(Constants.DIALOG_PARAM_NEXT_NEXT_DIALOG, "");
        updateTypeListener = (IResultListener) getDataParam("updateTypeListener");
        // Defaults to -1, so onResume reports "-1" when no type was passed.
        type = getDataParam("type", -1);
    }

    @Override
    protected void initView(Map<String, Object> cacheData) {
        ((TextView) findView(R.id.txt_title)).setText(getString(R.string.hg_str_reminder));

        // The timestamp is read as epoch milliseconds by Date and formatted as yyyy-MM-dd HH:mm in
        // the device locale.
        long logoutCreateTime = Global.getInstance().getLoginResult().getLogoutCreateTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String date = simpleDateFormat.format(new Date(logoutCreateTime));
        TextView txtContent = (TextView) findView(R.id.txt_content_gravity_left_default);
        String accountTip = getString(R.string.hg_sdk_account_cancellating_tip);
        // replaceAll swaps the %uid and %time placeholders in the string resource for the suid and
        // the formatted time.
        accountTip = accountTip.replaceAll("%uid", Global.getInstance().getLoginResult().getSuid());
        accountTip = accountTip.replaceAll("%time", date);
        txtContent.setText(accountTip);
        txtContent.setTextSize(12);

        CheckBox check = findView(R.id.check);
        check.setVisibility(View.VISIBLE);
        // Continue is enabled only while the box is checked. It starts disabled further down, so
        // an untouched box keeps it off.
        check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CommonUtils.setFancyButtonEnable(mContext, btnRight, isChecked);
        });
        check.setTextSize(11);

        btnLeft = findView(R.id.btn_cancel);
        btnLeft.setText(getString(R.string.hg_str_change_account));
        btnLeft.setOnClickListener(this);
        btnRight = findView(R.id.btn_confirm);
        btnRight.setText(getString(R.string.hg_sdk_continue_login));
        CommonUtils.setFancyButtonEnable(mContext, btnRight, false);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter(Map<String, Object> cacheData) {
        super.initViewAfter(cacheData);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                dp2px(389), dp2px(227));
        rootParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(rootParams);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnLeft) {
            if (updateTypeListener != null) {
                // The listener hears "10" before the history login page opens.
                updateTypeListener.onRet("10");
            }
            CommonUtils.startHistoryLoginPage(mContext, false, true, false);
        } else if (v == btnRight) {
            //取消注销
            if (Global.getInstance().getLoginResult() != null) {
                // Without a login result the click does nothing, and no spinner is shown.
                showProgress();
                HashMap<String, Object> map = new HashMap<>();
                map.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
                // The request carries the current access token and type 1.
                map.put("type", 1);
                ConnectionUtils.doAsyncPostRequest(getActivity(), URLConstants.URL.ACTION_LOGOUT.url(), map,
                        new ResponseHandler<Result>() {
                            @Override
                            public Result getResponseResultObject() {
                                return new Result();
                            }

                            @Override
                            public void onSuccess(Result response, boolean fromCache) {
                                closeProgress();
                                // Only code 0 counts as success. Any other code toasts the server
                                // message and leaves this dialog open.
                                if (response.getCode() == 0) {
                                    //清除注销状态
                                    LoginResult loginResult = Global.getInstance().getLoginResult();
                                    if (loginResult != null) {
                                        loginResult.setAccountCancellation(false);
                                        DataAnalyzeUtils.buriedPoint(mContext, "g_close_account_finish",
                                                "2", "1", "success");
                                        Global.getInstance().setLoginResult(loginResult);
                                        // SAVE_ACCOUNT opens SaveAccountDialog as an overlay with
                                        // the suid, the token and the second-level next name.
                                        // LOGIN_SUCCESS closes everything and reports the login.
                                        // BIND_EMAIL opens a forced EmailBindDialog. Any other
                                        // name closes everything.
                                        if (nextDialogName.equals(Constants.DIALOG_NAME_SAVE_ACCOUNT)){
                                            DialogStack.startDialog(mContext, SaveAccountDialog.class,
                                                    DialogStack.createParams().putNew("key_overlay", true).putNew("suid", loginResult.getSuid()).putNew("accessToken", loginResult.getAccessToken())
                                                    .putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, nextNextDialogName), true);
                                        } else if (nextDialogName.equals(Constants.DIALOG_NAME_LOGIN_SUCCESS)){
                                            DialogStack.exitAllDialog(mContext);
                                            // This builds the same login intent shape other paths
                                            // deliver: state 0, uid, token, userType and the
                                            // firstLogin flag.
                                            Intent data = new Intent();
                                            data.putExtra("state", 0);
                                            data.putExtra("uid", loginResult.getSuid());
                                            data.putExtra("token", loginResult.getAccessToken());
                                            data.putExtra("userType", loginResult.getLoginType());
                                            data.putExtra("firstLogin", loginResult.isFirstLogin());
                                            // The user cache is updated and the login analytics
                                            // event sent before the login listener is notified.
                                            Global.getInstance().updateLoginUserCache();
                                            DataAnalyzeUtils.loginUserAccount(mContext, "1", ThirdChannel.getLoginType(loginResult.getLoginType()), "0", "1", "success");
                                            Global.getInstance().noticeLoginResult(Global.getInstance().getLoginListener(), data);
                                        } else if (nextDialogName.equals(Constants.DIALOG_NAME_BIND_EMAIL)){
                                            DialogStack.startDialog(mContext, EmailBindDialog.class,
                                                    DialogStack.createParams().putNew("key_overlay",true).putNew(Constants.FORCE_BIND,true).putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, nextNextDialogName));
                                        } else {
                                            DialogStack.exitAllDialog(mContext);
                                        }
                                    } else {
                                        // If the login result was cleared while the request was in
                                        // flight, all dialogs are simply closed.
                                        DialogStack.exitAllDialog(mContext);
                                    }
                                } else {
                                    CommonUtils.showToast(mContext, response.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                closeProgress();
                                CommonUtils.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including the first display, reports the type param to the listener as a
        // string.
        if (updateTypeListener != null) {
            updateTypeListener.onRet("" + type);
        }
    }
}
