/*
 * Shared base for account-center dialogs that show each login platform's bind state and let the
 * user bind, unbind or change it. notifyBindPlatUIChanged styles a row's name and action text from
 * a PlatBindInfo and wires its tap to toBind, toUnBind or exChangeEmailBind. Email goes through a
 * verification-code request and then the code-entry dialog, SUID opens the password dialog, and
 * other platforms start a third-party login whose OnLoginListener callbacks come back to this
 * object. actionType, set at the start of each flow, decides whether a successful third-party
 * login is posted to the bind or the unbind endpoint. Server replies end in checkBindStatus or
 * setUIData, and subclasses redraw through notifyRefreshData and mark failed rows through
 * tryBindThirdFailedAfter.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.PlatBindInfo;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountCenterBaseDialog extends BaseFullscreenDialog implements OnLoginListener {


    /**
     * Value of actionType during a bind or email change-bind flow; onLoginSucceed then calls
     * tryBindThird, and the cancel and failure callbacks record a bind result.
     */
    private static final int ACTION_BIND_ACCOUNT = 0;

    /**
     * Value of actionType during an unbind flow; onLoginSucceed then calls tryUnBindThird, and the
     * cancel and failure callbacks skip the bind-result bookkeeping.
     */
    private static final int ACTION_UNBIND_ACCOUNT = 1;

    private static final int EMAIL_FORCE_BIND = -100;
    /**
     * Overwritten at the start of toBind, toUnBind and exChangeEmailBind so the shared login
     * callbacks know which flow they belong to.
     */
    private int actionType = ACTION_BIND_ACCOUNT;

    /**
     * Set from BindStatus.getMailChangeBind each time checkBindStatus succeeds.
     */
    protected String canChangeMail = "";
    protected boolean pwdStatus = false;
    /**
     * True while an external login or email step is in flight; onResume uses it to schedule
     * hideProgress once, and every login callback clears it.
     */
    protected boolean isThirdLogin = false;

    /**
     * Kept as one Runnable instance so mHandler.removeCallbacks can cancel the delayed hide posted
     * by onResume when a login callback arrives first.
     */
    protected Runnable hideProgress = this::closeProgress;

    public AccountCenterBaseDialog(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
    }


    /**
     * Starts an email change-bind: looks up the bound email, asks the server to send it a
     * verification code, logs the send attempt and its result through DataAnalyzeUtils, and on
     * success opens the code-entry dialog with this dialog as the login listener. A missing email
     * record returns silently; an empty address only shows a toast.
     */
    private void exChangeEmailBind() {
        actionType = ACTION_BIND_ACCOUNT;
        final PlatBindInfo emailBindInfo = BindStatus.findPlatWithId(ThirdChannel.EMAIL_LOGIN.getValueInt());
        if (emailBindInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(emailBindInfo.getNickName())) {
            showDialogToast("bind email is null");
            return;
        }
        // onResume hides the progress after a delay while this flag is set
        isThirdLogin = true;

        showProgress();
        DataAnalyzeUtils.sendSmsCodeAction(mContext, 21, emailBindInfo.getNickName());
        // Uses the IStatusListener overload, so this flow closes progress and shows toasts itself
        // instead of relying on the OnLoginListener variant.
        getEmailCode(emailBindInfo.getNickName(), 10, new IStatusListener() {
            @Override
            public void onFailed(String errMsg) {
                DataAnalyzeUtils.sendSmsCodeResult(mContext, 21, emailBindInfo.getNickName(), false, errMsg);
                closeProgress();
                showDialogToast(errMsg);
            }

            @Override
            public void onSuccess() {
                DataAnalyzeUtils.sendSmsCodeResult(mContext, 21, emailBindInfo.getNickName(), true, "");
                closeProgress();
                openBindEmailCodeDialog(emailBindInfo.getNickName(), 10, AccountCenterBaseDialog.this);
            }
        });
    }

    // 前往绑定界面
    private void toBind(int bindPlatId) {
        // Email rows open InputEmailDialog overlaid with this dialog as its callback, SUID rows
        // open the password page, and any other id starts a third-party login; no login starts if
        // the id matches no ThirdChannel.
        actionType = ACTION_BIND_ACCOUNT;
        if (bindPlatId == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            // 邮箱
            DialogStack.startDialog(mContext, InputEmailDialog.class,
                    createParams()
                            .putNew("key_overlay", true)
                            .putNew("func_type", 2)
                            .putNew("call_back_listener", this)
            );
        } else if (bindPlatId == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            // suid
            goSuidPwdPage();
        } else {
            // 三方
            isThirdLogin = true;
            showProgress();
            ThirdChannel bindPlat = getThirdChannelByType(bindPlatId);
            if (bindPlat != null) {
                ThirdController.loginThird(getActivity(), bindPlat, this);
            }
        }
    }

    /**
     * Linear search over all ThirdChannel constants by numeric value; returns the first match, or
     * null when none matches.
     */
    private ThirdChannel getThirdChannelByType(int bindPlatId) {
        for (ThirdChannel plat : ThirdChannel.values()) {
            if (plat.getValueInt() == bindPlatId) {
                return plat;
            }
        }
        return null;
    }

    /**
     * Unbind dispatch: SUID goes to the password page, email requests a verification code and then
     * opens the code dialog, and other platforms re-run that platform's login so onLoginSucceed
     * can call tryUnBindThird with fresh third-party credentials.
     */
    private void toUnBind(int bindPlatId) {
        actionType = ACTION_UNBIND_ACCOUNT;
        if (bindPlatId == EMAIL_FORCE_BIND) {
        } else if (bindPlatId == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            // suid
            goSuidPwdPage();
        } else if (bindPlatId == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            // 邮箱
            final PlatBindInfo platBindInfo = BindStatus.findPlatWithId(ThirdChannel.EMAIL_LOGIN.getValueInt());
            if (platBindInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(platBindInfo.getNickName())) {
                showDialogToast("bind email is null");
                return;
            }

            isThirdLogin = true;
            showProgress();
            // Passing this as an OnLoginListener selects the overload below, which owns progress
            // and toast handling and forwards this dialog to the code-entry dialog.
            getEmailCode(platBindInfo.getNickName(), 3, this);
        } else {
            // 三方
            isThirdLogin = true;
            showProgress();
            ThirdChannel bindPlat = getThirdChannelByType(bindPlatId);
            if (bindPlat != null) {
                ThirdController.loginThird(getActivity(), bindPlat, this);
            }
        }
    }

    /**
     * Opens the SUID password dialog on top; when it reports any result, the bind state is queried
     * again from the server.
     */
    private void goSuidPwdPage() {
        DialogStack.startDialog(mContext, AccountCenterSUIDPwdDialog.class,
                createParams()
                        .putNew("key_overlay", true)
                        .putNew("call_back_listener", new OnResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                refreshUIData();
                            }
                        }));
    }

    /**
     * Toggles enabled, clickable and focusable together so the action text both looks and behaves
     * disabled.
     */
    private void setTextViewClickable(TextView tv, boolean clickAble) {
        tv.setEnabled(clickAble);
        tv.setClickable(clickAble);
        tv.setFocusable(clickAble);
    }

    /**
     * Renders one platform row. The name is the bound nickname, or the platform's localized login
     * name when the nickname is empty. A bound row whose platform matches the latest logged-in
     * user's type shows "current login" and is disabled, unless it is email; other bound rows show
     * unbind, bound or change-bind text. Unbound rows show the bind-failed code after a failed
     * attempt, otherwise the go-to-bind text.
     */
    protected void notifyBindPlatUIChanged(PlatBindInfo platBindInfo, TextView tvName, TextView tvAction) {
        if (TextUtils.isEmpty(platBindInfo.getNickName())) {
            ThirdChannel loginPlat = ThirdChannel.findLoginPlat(mContext, platBindInfo.getPlatId());
            tvName.setText(mContext.getString(ResUtil.getStringId(mContext, loginPlat.getLoginName())));
        } else {
            tvName.setText(platBindInfo.getNickName());
        }

        if (platBindInfo.isHasBind()) {
            SdkUser user = getCurrentUser();
            // Email is excluded so a bound email row stays tappable for change-bind even when
            // email is the current login type.
            if (user != null && user.loginType == platBindInfo.getPlatId()
                    && platBindInfo.getPlatId() != ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                tvAction.setText(mContext.getString(ResUtil.getStringId(mContext, "hg_sdk_current_login")));
                tvAction.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_has_bind_text_color_v2")));
                // 当前登录账号禁止点击解绑
                setTextViewClickable(tvAction, false);
            } else {
                // The text follows the global unbind switch, but the row stays clickable either
                // way; the click handler below decides whether a tap does anything.
                if (Global.getInstance().isEnableUnbind()) {
                    tvAction.setText(mContext.getString(ResUtil.getStringId(mContext, "hg_str_unbind")));
                } else {
                    tvAction.setText(mContext.getString(ResUtil.getStringId(mContext, "hg_sdk_has_binded")));
                }
                // For email this replaces whichever text was just chosen.
                if (platBindInfo.getPlatId() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                    // 邮箱绑定要改成邮箱换绑的文案
                    tvAction.setText(mContext.getString(ResUtil.getStringId(mContext, "hg_str_account_center_email_change_bind")));
                }
                tvAction.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_not_bind_text_color_v2")));
                // 其他已经绑定的账号可以点击解绑
                setTextViewClickable(tvAction, true);
            }

            // SUID rows override the text and clickability set above, so even a current-login SUID
            // row stays tappable to open the password page.
            if (platBindInfo.getPlatId() == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
                String suidActionText;
                if (platBindInfo.isHasBind()) {
                    // changePwd
                    suidActionText = mContext.getString(ResUtil.getStringId(mContext, "hg_sdk_account_center_change_pwd"));
                } else {
                    // setPwd
                    suidActionText = mContext.getString(ResUtil.getStringId(mContext, "hg_sdk_account_center_set_pwd"));
                }
                tvAction.setText(suidActionText);
                setTextViewClickable(tvAction, true);
            }
        } else {
            // isBindAction is set by the subclass's tryBindThirdFailedAfter after a cancelled or
            // failed bind, switching the row to the error text and colour.
            if (platBindInfo.isBindAction()) {
                tvAction.setText(ErrorCode.BIND_FAILED.getCodeAndTip(mContext));
                tvAction.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_bind_failed_text_color")));
            } else {
                tvAction.setText(getString(R.string.hg_sdk_go_to_bind));
                tvAction.setTextColor(mContext.getResources().getColor(ResUtil.getColorId(mContext, "hg_sdk_not_bind_text_color_v2")));
            }
            setTextViewClickable(tvAction, true);
        }

        // Taps are throttled through FreqUtil. A bound email row always goes to change-bind, a bound
        // SUID row always opens the password page, other bound rows unbind only when unbind is
        // enabled, and unbound rows bind.
        tvAction.setOnClickListener(view -> {

            if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.GoBind)) {
                Logger.d("invalid email_login onclick time");
                return;
            }
            // isHasBind is read at tap time from the same PlatBindInfo object, so changes made
            // after rendering, such as those from tryBindThirdFailedAfter, affect which flow
            // starts.
            if (platBindInfo.isHasBind()) {
                if (platBindInfo.getPlatId() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                    exChangeEmailBind();
                } else {
                    if (Global.getInstance().isEnableUnbind()
                            || platBindInfo.getPlatId() == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
                        toUnBind(platBindInfo.getPlatId());
                    }
                }
            } else {
                toBind(platBindInfo.getPlatId());
            }
        });
    }


    /**
     * Cancels any pending delayed hide before closing progress. In a bind flow it toasts, lets the
     * subclass mark the row failed and records the cancel as result -1; in an unbind flow it only
     * clears state and closes progress.
     */
    @Override
    public void onLoginCancel(ThirdChannel channel) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        // 当action是绑定操作时
        if (actionType == ACTION_BIND_ACCOUNT) {
            showDialogToast(getString(R.string.hg_str_login_cancle));
            // 当取消第三方登录时，更新第三方绑定状态
            tryBindThirdFailedAfter(channel);
            Global.getInstance().saveBindResult(-1, null, channel.getValueInt());
        }
    }

    /**
     * Like cancel, but the failure message is toasted in both flows, and a bind flow records
     * result -2 together with that message.
     */
    @Override
    public void onLoginFailed(ThirdChannel channel, String failMsg) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        showDialogToast(failMsg);
        // 当action是绑定操作时
        if (actionType == ACTION_BIND_ACCOUNT) {
            tryBindThirdFailedAfter(channel);
            Global.getInstance().saveBindResult(-2, failMsg, channel.getValueInt());
        }
    }

    /**
     * Keeps progress visible while the server call runs, reopening it if onResume's delayed hide
     * has already closed it. The SDK's own token comes from the global login result, while the
     * third-party token and openId arrive in loginResult.
     */
    @Override
    public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult loginResult) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showProgress();
        }

        if (actionType == ACTION_BIND_ACCOUNT) {
            tryBindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
        } else if (actionType == ACTION_UNBIND_ACCOUNT) {
            tryUnBindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
        }
    }

    /**
     * On return from an external login screen with a flow pending, hides progress after 1000 ms
     * unless a login callback removes hideProgress first; clearing the flag limits this to once
     * per flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000);
        }
    }

    /**
     * Posts the third-party credentials to the bind endpoint together with the SDK token. Extra
     * login fields are serialized into one JSON string, and an entry that JSONObject rejects is
     * logged and skipped. On success the returned login result replaces the global one, config and
     * tourist caches are cleared, result 0 is recorded and the subclass redraws; on failure the
     * row is marked failed and -2 is recorded.
     */
    private void tryBindThird(ThirdChannel thirdChannel, String tokenFromSDKServer, com.ralsatec.global.third.domain.LoginResult thirdLoginResult) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : thirdLoginResult.getExtra().entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        // 第三方平台，使用第三方平台类型
        param.put("userType", thirdChannel.getValueInt());
        // SDK自己的token
        param.put("accessToken", tokenFromSDKServer);
        // 第三方token
        param.put("cToken", thirdLoginResult.getAccessToken());
        // 第三方用户id
        param.put("cUid", thirdLoginResult.getOpenId());
        param.put("extra", object.toString());
        // 标识使用绑定接口Version
        param.put("bindApiVersion", "v2");

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_BIND.url(), param,
                new ResponseHandler<LoginResult>() {
                    @Override
                    public LoginResult getResponseResultObject() {
                        return new LoginResult();
                    }

                    @Override
                    public void onSuccess(LoginResult bindResult, boolean isCache) {
                        CommonUtils.emailSpecial(mContext, thirdChannel, bindResult, thirdLoginResult);
                        bindResult.setThirdLoginRet(thirdLoginResult);
                        // The same extra JSON string that was sent to the server is stored with
                        // the new login result.
                        Global.getInstance().updateLoginResult(bindResult, object.toString());
                        closeProgress();
                        ConfigUtil.clear(mContext, Global.getInstance().getGameId());
                        CommonUtils.setHideTourist();
                        CommonUtils.removeTouristCacheAfterBind(mContext, bindResult.getSuid());

                        Global.getInstance().saveBindResult(0, bindResult.getMsg(), thirdChannel.getValueInt());
                        Global.getInstance().updateLoginUserCache();
                        // 修改当前绑定的类型
                        ConstantUtils.sClickedLoginType = thirdChannel.getValueInt();

                        // 显示提示
                        showDialogToast(getString(R.string.hg_sdk_email_bind_success));

                        // Subclass-defined; in the list dialog this queries bind state from the
                        // server again.
                        setUIData();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.d("bind third failed:" + error_msg);
                        closeProgress();
                        // 当绑定失败时，更新该绑定三方的状态
                        tryBindThirdFailedAfter(thirdChannel);
                        // 显示提示
                        showDialogToast(error_msg);
                        Global.getInstance().saveBindResult(-2, error_msg, thirdChannel.getValueInt());
                    }
                });
    }

    /**
     * Opens the code-entry dialog overlaid, passing the email, func type and login listener. For
     * change-bind func types it also adds a listener that receives a "&&&"-joined string, for
     * example "T&&&E&&&N" giving create time T, new email E and login name N, stores them globally
     * and redraws. That string must hold at least three parts.
     */
    protected void openBindEmailCodeDialog(String email, int funcType, OnLoginListener listener) {
        DialogStack.CMap<String, Object> inputEmailCodeDialogParams = createParams()
                .putNew("key_overlay", true)
                .putNew("key_email", email)
                .putNew("func_type", funcType)
                .putNew("call_back_listener", listener);
        if (EmailConstants.isChangeBind(funcType)) {
            inputEmailCodeDialogParams.putNew("change_bind_listener", new IResultListener() {
                @Override
                public void onRet(String emailString) {
                    Logger.d("emailString...callBack:" + emailString);
                    String[] events = emailString.split("&&&");
                    String create_time = events[0];
                    String email = events[1];
                    String mLoginName = events[2];
                    Global.getInstance().updateNewEmail(mContext, create_time, email, mLoginName);

                    setUIData();
                }
            });
        }
        DialogStack.startDialog(mContext, InputEmailCodeDialog.class, inputEmailCodeDialogParams);
    }

    /**
     * Variant whose caller-supplied IStatusListener handles progress and UI for both outcomes.
     */
    protected void getEmailCode(String bindEmail, int funcType, IStatusListener listener) {
        HttpApi.getInstance().sendEmailVerifyCode(mContext, bindEmail, funcType, listener);
    }

    /**
     * OnLoginListener variant: closes progress itself, toasts the error on failure, and on success
     * opens the code dialog with the same email, func type and listener.
     */
    protected void getEmailCode(String bindEmail, int mFuncType, OnLoginListener listener) {
        HttpApi.getInstance().sendEmailVerifyCode(mContext, bindEmail, mFuncType,
                new IStatusListener() {
                    @Override
                    public void onFailed(String errMsg) {
                        closeProgress();
                        showDialogToast(errMsg);
                    }

                    @Override
                    public void onSuccess() {
                        closeProgress();
                        openBindEmailCodeDialog(bindEmail, mFuncType, listener);
                    }
                });
    }

    /**
     * Mirrors tryBindThird against the unbind endpoint, without the bindApiVersion field. Success
     * toasts and queries bind state again, failure only toasts, and neither path touches the
     * global login result.
     */
    private void tryUnBindThird(ThirdChannel thirdChannel, String tokenFromSDKServer,
                                com.ralsatec.global.third.domain.LoginResult thirdLoginResult) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : thirdLoginResult.getExtra().entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        // 第三方平台，使用第三方平台类型
        param.put("userType", thirdChannel.getValueInt());
        // SDK自己的token
        param.put("accessToken", tokenFromSDKServer);
        // 第三方token
        param.put("cToken", thirdLoginResult.getAccessToken());
        // 第三方用户id
        param.put("cUid", thirdLoginResult.getOpenId());
        param.put("extra", object.toString());

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_UNBIND.url(), param,
                new ResponseHandler<LoginResult>() {
                    @Override
                    public LoginResult getResponseResultObject() {
                        return new LoginResult();
                    }

                    @Override
                    public void onSuccess(LoginResult unbindResult, boolean isCache) {
                        closeProgress();

                        showDialogToast(getString(R.string.hg_str_unbind_success));

                        refreshUIData();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        closeProgress();

                        showDialogToast(error_msg);
                    }
                });
    }

    /**
     * Queries bind state again using the current global SDK access token.
     */
    protected void refreshUIData() {
        checkBindStatus(Global.getInstance().getLoginResult().getAccessToken());
    }

    /**
     * Posts the token to the bind-query endpoint. On success it stores the mail change-bind flag,
     * hides the tourist option when any platform is bound, corrects the SUID entry from the
     * password status and passes the result to notifyRefreshData. The failure callback does
     * nothing, so the UI keeps its previous state.
     */
    protected void checkBindStatus(String accessToken) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("accessToken", accessToken);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.QUERY_BIND.url(), param,
                new ResponseHandler<BindStatus>() {
                    @Override
                    public BindStatus getResponseResultObject() {
                        return new BindStatus();
                    }

                    @Override
                    public void onSuccess(BindStatus bindStatus, boolean isCache) {
                        /**
                         * 当用户有suid或者第三方登录绑定时，永远不允许用户选择变为游客登录。
                         */
                        canChangeMail = bindStatus.getMailChangeBind();
                        SdkUser user = getCurrentUser();
                        if (BindStatus.existBoundPlat()) {
                            CommonUtils.setHideTourist();
                        }

                        /**
                         * 请根据bindStatus这个参数来修改对应的UI样式
                         */
                        handleSuidLogic(bindStatus);

                        notifyRefreshData(bindStatus, user);
                    }

                    @Override
                    public void onFailure(int statusCode, String errMsg) {

                    }
                });
    }

    /**
     * Marks the SUID platform bound, with the current SUID as its nickname, only when the server
     * reports password status 1, and unbound otherwise. Nothing changes when the SUID platform is
     * unavailable or has no bind entry.
     */
    private void handleSuidLogic(BindStatus bindStatus) {
        LoginResult loginResult = Global.getInstance().getLoginResult();
        ThirdChannel suidPlat = ThirdChannel.findLoginPlat(mContext, ThirdChannel.SUID_PSD_LOGIN.getValueInt());
        if (suidPlat != null) {
            PlatBindInfo info = BindStatus.findPlatWithId(suidPlat.getValueInt());
            if (info != null) {
                if (bindStatus.getPwdStatus() == 1) {
                    // suid设置了密码
                    info.setNickName(loginResult.suid);
                    info.setHasBind(true);
                } else {
                    // suid未设置密码
                    info.setHasBind(false);
                }
            }
        }
    }

    /**
     * The latest user in login history is what the row rendering compares with each platform to
     * detect the current login.
     */
    protected SdkUser getCurrentUser() {
        return LoginUtils.getHistoryLatestLoginSdkUser(mContext);
    }

    /**
     * 子类实现
     */
    protected abstract void notifyRefreshData(BindStatus bindStatus, SdkUser loginUser);

    /**
     * Called after a successful bind and after an email change-bind so the subclass can redraw.
     */
    protected abstract void setUIData();

    /**
     * Called when a bind is cancelled or fails, so the subclass can mark that platform's row.
     */
    protected abstract void tryBindThirdFailedAfter(ThirdChannel channel);

}
