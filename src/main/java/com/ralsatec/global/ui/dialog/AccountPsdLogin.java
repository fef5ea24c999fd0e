/*
 * Full-screen dialog that logs in with an account name and a password. initData reads the source
 * page and an optional result listener from the params. initView fills both fields, first from
 * values stored in SharedPreferences and otherwise from the first cached SdkUser, and then resets
 * the login frequency counter. A confirm click checks both fields, shows progress and calls
 * LoginOwnManager.startLoginWithAccount. On success the result goes to the listener when the
 * source is a login page, or to LoginNoUIManager otherwise, and the dialog then goes back.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.oversea.OverseaUserUtils;
import com.ralsatec.global.oversea.SdkUser;
import com.ralsatec.global.ui.dialog.newui.LoginConstants;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.List;
import java.util.Map;

/**
 * 使用账号密码登录界面
 */

public class AccountPsdLogin extends BaseFullscreenDialog {

    private FancyButton btnConfirm;// 登录按钮
    private EditTextWithDel etAccount;// 账号输入EditText
    private EditTextWithDel etAccountPsd;// 账号密码输入EditText
    private OnResultListener loginListener;// 登录执行回调接口
    /**
     * Set from the inputs on each confirm click, just before that field's empty check.
     */
    String mLoginName;// 输入的账号
    String mPsd;// 输入的密码
    /**
     * Defaults to -1 when the params carry no "from_page". LoginConstants.isLoginPage on this
     * value decides where a success is reported and also supplies the last argument of the login
     * call.
     */
    private int mFromPage;// 进入本界面的来源页面
    private Activity mActivity;

    public AccountPsdLogin(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_psd_login;// 账号密码输入界面
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        mFromPage = getDataParam("from_page", Integer.valueOf(-1)).intValue();
        // May be null. It is called only on success from a login page, and only after a null
        // check.
        loginListener = (OnResultListener) getDataParam("login_listener");// 登录执行回调接口

    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);

        btnConfirm = (FancyButton) findViewById(R.id.btn_account_confirm);
        btnConfirm.setOnClickListener(this);// 登录按钮点击事件

        etAccount = (EditTextWithDel) findViewById(R.id.et_account);// 获取输入的账户信息
        // 读取输入到本地的默认账户信息
        String softAccount = ConfigUtil.readConfigFromSharedPreferences(mActivity,
                Constants.SDK_LOGIN_ACCOUNT);
        // The stored preference wins; the cached account list is read only when the preference is
        // empty or missing.
        if (!TextUtils.isEmpty(softAccount)) {// 若账户不为空,账户显示
            etAccount.setText(softAccount);
        } else {// 使用读取到的缓存对象
            List<SdkUser> sdkUsers = OverseaUserUtils.getAllAccounts(mActivity);
            if (sdkUsers != null && sdkUsers.size() > 0) {// 若对象不为空,账户显示
                // Only the first cached account is used. An empty list or a blank loginName leaves
                // the field as the layout set it.
                SdkUser sdkUser = sdkUsers.get(0);
                if (sdkUser != null && !TextUtils.isEmpty(sdkUser.loginName)) {// 若登陆账号不为空,账户显示
                    etAccount.setText(sdkUser.loginName);
                }
            }
        }

        etAccountPsd = (EditTextWithDel) findViewById(R.id.et_account_psd);// 获取输入的账户密码信息
        etAccountPsd.setTypeface(Typeface.DEFAULT);
        // 读取输入到本地的默认账户密码信息
        String softPsd = ConfigUtil.readConfigFromSharedPreferences(mActivity,
                Constants.SDK_LOGIN_ACCOUNT_PASSWORD);
        if (!TextUtils.isEmpty(softPsd)) {// 若密码不为空,密码显示
            etAccountPsd.setText(softPsd);
        } else {// 使用读取到的缓存对象
            // The account list is read again here, separately from the account field, so the
            // password can come from the cache even when the name came from preferences.
            List<SdkUser> sdkUsers = OverseaUserUtils.getAllAccounts(mActivity);
            if (sdkUsers != null && sdkUsers.size() > 0) {// 若对象不为空,密码显示
                SdkUser sdkUser = sdkUsers.get(0);
                if (sdkUser != null && !TextUtils.isEmpty(sdkUser.password)) {// 若登陆密码不为空,密码显示
                    etAccountPsd.setText(sdkUser.password);
                }
            }
        }
        FreqUtil.reset0(FreqUtil.SimpleFreq.Login);// 重置登录频率计数
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnConfirm) {
            // 1.输入合法性校验
            mLoginName = etAccount.getText().toString();// 获取账号输入信息
            // Validation stops at the first empty field, so an empty account shows only the
            // account tip, and no request is sent.
            if (TextUtils.isEmpty(mLoginName)) {
                CommonUtils.showCustomToast(mContext, ErrorCode.LOGIN_ACCOUNT_ENTER.getCodeAndTip(mContext));
                return;
            }
            mPsd = etAccountPsd.getText().toString();// 获取密码输入信息
            if (TextUtils.isEmpty(mPsd)) {
                CommonUtils.showCustomToast(mContext, ErrorCode.LOGIN_PASSWORD_ENTER.getCodeAndTip(mContext));
                return;
            }
            // 2.账号登录
            ConstantUtils.sdkAutoCallLogin = true;// 全局静态自动登录属性
            Logger.d("hgsdk", "onClick");
            // Progress is closed at the start of the callback, before any branch, so it is
            // dismissed on every result, including a null one.
            showProgress();
            LoginOwnManager.startLoginWithAccount(mActivity, mLoginName, mPsd, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    try {
                        closeProgress();
                        if (data == null) {
                            showDialogToast(ErrorCode.LOGIN_FAILED.getCodeAndTip(mContext));
                        } else {
                            int state = data.getIntExtra("state", -1);
                            // States 0 and 3 both count as success. State -2 shows the msg extra
                            // as it stands. Any other value, including the -1 default when "state"
                            // is absent, shows the generic wrong account or password tip.
                            if (state == 0 || state == 3) {
                                if (LoginConstants.isLoginPage(mFromPage)) {// 是否从登录页进入
                                    if (loginListener != null) {
                                        loginListener.onResult(data);
                                    }
                                } else {// 通知无界面登录结果
                                    LoginNoUIManager.noticeLoginResult(mContext, state, data.getStringExtra("msg"),
                                            false);
                                }
                                // Runs after either notification path, so the dialog leaves only
                                // on success; failure paths keep it open for another attempt.
                                onClickBack();
                            } else if (state == -2) {// 自定义错误码
                                showDialogToast(data.getStringExtra("msg"));
                            } else {
                                showDialogToast(ErrorCode.LOGIN_PASSWORD_ACCOUNT_ERROR.getCodeAndTip(mContext));
                            }
                        }
                    } catch (Exception e) {
                        // An exception thrown while handling the result only closes progress
                        // again, and the dialog stays open.
                        e.printStackTrace();
                        closeProgress();
                    }

                }
            }, LoginConstants.isLoginPage(mFromPage));
        }
    }
}
