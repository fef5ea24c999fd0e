/*
 * Builds the account center page for the signed-in account. It shows the account's name, UID and
 * login-type icon, plus rows for password, email, linked platforms, recovery, deletion, support,
 * consent settings and device management. Most rows are shown or hidden by switches on Global or
 * by the email bind state. showAfter fills the views, asks for the device list and only then
 * attaches click handlers. onClick sends each row to another dialog, an activity or a network
 * request. The device list is fetched again on every resume and held in loginDevices until the
 * device manager row is tapped.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.AccountCenterLoginDevices;
import com.ralsatec.global.bean.PlatBindInfo;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.ProtocolSettingDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.domain.FindAccountData;
import com.ralsatec.global.ui.dialog.newui.domain.FindAccountResult;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//账号中心。添加修改密码
public class AccountCenterNewDialog
        extends AccountCenterBaseDialog implements View.OnClickListener {
    private static final String UID_STR = "UID : ";
    private TextView txtAccountName;
    private TextView txtAccountUid;
    private TextView txtSwitchAcc;
    private ImageView ivLoginMethod;
    private RelativeLayout pwdRL, delRL, authRL, kfRL, asRL, findRL;
    private RelativeLayout emailRL, deviceMgrRL;
    private TextView txtEmail, txtEmailRelation, hgsdk_txt_pwd;

    /**
     * Optional callback from the "updateTypeListener" param. It receives "0" before the recovery
     * page opens, "10" on switch account, and the page type on every resume.
     */
    private IResultListener updateTypeListener;
    /**
     * Page type from the "type" param, -1 when absent; it is reported to updateTypeListener as
     * text on each onResume, so -1 is sent as "-1".
     */
    private int type;
    //登录设备
    private AccountCenterLoginDevices loginDevices;
    //跳转时，原来页面
    private int mFromPage;


    public AccountCenterNewDialog(Activity activity) {
        super(activity);
    }

    /**
     * Keeps only the recoverable accounts this device can show, using supportShow. It returns null
     * both for a null or empty input and when no entries exist; when entries exist but none pass,
     * it returns an empty list, so callers must check for null and for empty.
     */
    private List<FindAccountData>  parseArray(List<FindAccountData>  mlist) {
        if(mlist==null ||  mlist.isEmpty()){return  null;}
        List<FindAccountData>  sub=null;
        for (FindAccountData temp:mlist){
            // The list is created lazily on the first element, so any non-empty input yields a
            // non-null result even if every entry is filtered out.
            if(sub==null){
                sub=new ArrayList<>();
            }
            if(supportShow(temp.getUserType(),temp.getSuid())){
                sub.add(temp);
            }
        }
        return  sub;

    }
    /**
     * Asks the server for accounts that can be recovered, with no request params, while a progress
     * indicator is shown; on success with a usable list it opens the recovery dialog.
     */
    private   void   requestAccountList(Activity  mactivity){
        showProgress();
        Map<String, Object> params = new HashMap<>();
        ConnectionUtils.doAsyncPostRequest(mactivity, URLConstants.URL.FIND_ACCOUNT_LIST.url(), params
                ,new ResponseHandlerAdapter<FindAccountResult>(FindAccountResult.class) {
                    @Override
                    public void onSuccess(FindAccountResult data, boolean fromCache) {
                        closeProgress();
                        // data.getAccountList() is filtered first, so the current account and
                        // unsupported login types never reach the recovery dialog.
                        List<FindAccountData>  type_list=parseArray(data.getAccountList());
                        // Both null and empty results mean nothing to recover, and only a toast is
                        // shown; the listener is not notified in that case.
                        if(type_list==null ||  type_list.isEmpty()){
                            showDialogToast(getString(R.string.hg_sdk_account_center_recover_empty));
                            return;
                        }
                        if(updateTypeListener!=null){
                            updateTypeListener.onRet("0");
                        }
                        // The filtered list is passed under the "findAccounts" key, which the
                        // recovery dialog reads.
                        DialogStack.startDialog(mactivity, AccountCenterFindDialog.class,
                                DialogStack.createParams()
                                        .putNew("findAccounts",type_list)
                        );

                    }
                    @Override
                    public void onFailure(int errorCode, String err) {
                        // Progress must be closed on failure as well, or the indicator would stay
                        // up; the server's error text is shown as is.
                        closeProgress();
                        showDialogToast(err);
                    }
                });
    }

    /**
     * Runs when the page is shown (showAfter) and on every onResume, and replaces loginDevices, so
     * the device manager receives whatever the last response held. Before the first reply, or after
     * a failure, that value is null.
     */
    private   void   requestLoginDeviceList(final  Activity mactivity){
        LoginResult  mresult= Global.getInstance().getLoginResult();
        // Prefers the global login result's token and falls back to the current user's stored
        // login result when no global login result is set.
        String  acctoken=(mresult!=null)?mresult.getAccessToken():getCurrentUser().getLoginResult().getAccessToken();
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", acctoken);
        ConnectionUtils.doAsyncPostRequest(mactivity, URLConstants.URL.DEVICE_LOGIN_LIST.url(), params
                ,new ResponseHandlerAdapter<AccountCenterLoginDevices>(AccountCenterLoginDevices.class) {
                    @Override
                    public void onSuccess(AccountCenterLoginDevices data, boolean fromCache) {
                        Logger.d("获取设备列表成功:"+data.toString());
                        loginDevices=data;
                    }
                    @Override
                    public void onFailure(int errorCode, String err) {
                        Logger.d("获取设备列表失败:"+errorCode+";err:"+err);
                        loginDevices=null;
                    }
                });
    }
    /**
     * Called from showAfter after setUIData, so rows cannot be tapped before their visibility and
     * labels are set; emailRL gets no listener here.
     */
    private void setClickEvent() {
        txtSwitchAcc.setOnClickListener(this);
        pwdRL.setOnClickListener(this);
        delRL.setOnClickListener(this);
        authRL.setOnClickListener(this);
        kfRL.setOnClickListener(this);
        asRL.setOnClickListener(this);
        findRL.setOnClickListener(this);
        deviceMgrRL.setOnClickListener(this);

    }

    /**
     * Decides whether a recoverable account may be listed: its login type must be supported on
     * this device, and it must not be the account now signed in.
     */
    private boolean supportShow(int type, String suid) {
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult != null) {
            boolean supported = CommonUtils.isSupportLoginType(mContext, type);
            // An entry is hidden only when both the suid and the login type match the current
            // login. For example, suid "A" with type 3 is hidden while signed in as "A" with type
            // 3, but is kept if the current login type is 5.
            if (suid.equals(loginResult.getSuid()) && type == loginResult.getLoginType()) {
                return false;
            }
            return supported;
        }
        // Without a global login result there is no current account to exclude, so only login-type
        // support decides.
        return CommonUtils.isSupportLoginType(mContext, type);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_new;
    }
    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Each param falls back to -1 or null when the opener did not supply it.
        type = getDataParam("type", -1);
        updateTypeListener = getDataParam("updateTypeListener", null);
        mFromPage = getDataParam("from_page", -1);
    }

    @Override
    protected void initView(Map<String, Object> initParams) {
        super.initView(initParams);
        ivLoginMethod = (ImageView) findView(R.id.hgsdk_img_account_center_login_method);
        txtAccountName = (TextView) findView(R.id.hgsdk_tv_account_center_name);
        txtAccountUid = (TextView) findView(R.id.hgsdk_tv_account_center_uid);
        txtSwitchAcc = (TextView) findView(R.id.hgsdk_tv_switch_account);
        deviceMgrRL = (RelativeLayout) findView(R.id.hgsdk_rl_dm);
        findRL = (RelativeLayout) findView(R.id.hgsdk_rl_find);
        pwdRL = (RelativeLayout) findView(R.id.hgsdk_rl_pwd);
        delRL = (RelativeLayout) findView(R.id.hgsdk_rl_del);
        authRL = (RelativeLayout) findView(R.id.hgsdk_rl_auth);
        kfRL = (RelativeLayout) findView(R.id.hgsdk_rl_kf);
        asRL = (RelativeLayout) findView(R.id.hgsdk_rl_association);
        emailRL = (RelativeLayout) findView(R.id.hgsdk_rl_email);
        txtEmail = (TextView) findView(R.id.hgsdk_txt_email);
        txtEmailRelation = (TextView) findView(R.id.tv_to_relation);
        hgsdk_txt_pwd = (TextView) findView(R.id.hgsdk_txt_pwd);
    }

    @Override
    protected void notifyRefreshData(BindStatus status, SdkUser sdkUser) {
        // The password row depends on the email bind, since the password is changed through an
        // email code.
        boolean pwNotSet = false;
        PlatBindInfo emailLoginInfo = BindStatus.findPlatWithId(ThirdChannel.EMAIL_LOGIN.getValueInt());
        // Without a bound email the row is hidden and pwdStatus is reset to false, so a stale
        // value cannot pick the wrong code type later.
        if (emailLoginInfo != null && emailLoginInfo.isHasBind()) {
            // A server password status of 1 sets pwdStatus to true and shows the change-password
            // label; any other value shows the set-password label.
            pwNotSet = status.getPwdStatus() == 1;
            pwdRL.setVisibility(View.VISIBLE);
            pwdStatus = pwNotSet;
            hgsdk_txt_pwd.setText(getString(pwNotSet ? R.string.hg_sdk_account_center_change_pwd
                    : R.string.hg_sdk_account_center_set_pwd));
        } else {
            pwdRL.setVisibility(View.GONE);
            pwdStatus = false;
        }

        // The email row is refreshed whenever bind info exists, even if it is not bound, so it can
        // show the unbound state.
        if (emailLoginInfo != null) {
            notifyBindPlatUIChanged(emailLoginInfo, txtEmail, txtEmailRelation);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult..requestCode:" + requestCode);
        // This pairs with the deletion row, which starts CustomWebActivity with this request code;
        // only a result of RESULT_OK closes every dialog, while a cancel leaves the page open.
        if (requestCode == ConstantUtils.ACCOUNT_CANCELLATION_CODE) {//注销结果.成功
            if (resultCode == Activity.RESULT_OK) {
                DialogStack.exitAllDialog(mContext);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        //优化点击太快问题
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.AccountCenter)) {
            Logger.d("invalid account center onclick time");
            return;
        }
        // Each branch compares by identity against the row views found in initView.
        if (view == txtSwitchAcc) {
            if(updateTypeListener!=null){
                updateTypeListener.onRet("10");
            }
            CommonUtils.startHistoryLoginPage(mContext, true, true,false);
        } else if (view == pwdRL) {
            // Without email bind info the tap is silently ignored; with bind info but no address,
            // a toast is shown instead.
            final PlatBindInfo emailBindInfo = BindStatus.findPlatWithId(ThirdChannel.EMAIL_LOGIN.getValueInt());
            if (emailBindInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(emailBindInfo.getNickName())) {
                showDialogToast("bind email is null");
                return;
            }
            OnLoginListener onLogin = new OnLoginListener() {
                @Override
                public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult loginResult) {
                    setUIData();
                }

                @Override
                public void onLoginCancel(ThirdChannel channel) {
                }

                @Override
                public void onLoginFailed(ThirdChannel channel, String code) {

                }
            };
            // Progress is opened before the code request and closed in both callbacks; the
            // analytics start and result events use the same action id 23 and email.
            showProgress();
            DataAnalyzeUtils.sendSmsCodeAction(mContext, 23, emailBindInfo.getNickName());
            // The code type is 8 when pwdStatus is true and 6 otherwise, and the same choice is
            // passed to the code dialog so both steps agree.
            getEmailCode(emailBindInfo.getNickName(), pwdStatus ? 8 : 6, new IStatusListener() {
                @Override
                public void onFailed(String err) {
                    DataAnalyzeUtils.sendSmsCodeResult(mContext, 23, emailBindInfo.getNickName(), false, err);
                    closeProgress();
                    showDialogToast(err);
                }

                @Override
                public void onSuccess() {
                    DataAnalyzeUtils.sendSmsCodeResult(mContext, 23, emailBindInfo.getNickName(), true, "");
                    closeProgress();
                    // onLogin is invoked by the code dialog on success and refreshes the page
                    // through setUIData, which rechecks the bind status.
                    openBindEmailCodeDialog(emailBindInfo.getNickName(), pwdStatus ? 8 : 6, onLogin);
                }
            });
        } else if (view == delRL) {
            // Deletion only starts when a logout URL is configured; otherwise the tap does
            // nothing, even though the row may be visible.
            if (!TextUtils.isEmpty(Global.getInstance().getLogoutUrl())) {
                DataAnalyzeUtils.buriedPoint(mContext, "g_click_close_account", "0","","");
                Intent intent = new Intent(mContext, CustomWebActivity.class);
                mContext.startActivityForResult(intent, ConstantUtils.ACCOUNT_CANCELLATION_CODE);
            }
        } else if (view == authRL) {
            // The consent dialog is built from the global login result's protocol items, so
            // nothing opens when that result is null.
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                DialogStack.startDialog(mContext, ProtocolSettingDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", false)
                        .putNew("key_show_back", true)
                        .putNew("protocol_items", loginResult.getPushProtocolResult())
                        .putNew("k_callback", null));
            }
        } else if (view == kfRL) {
            // Support opens only when a support URL is configured, whatever the row's visibility.
            if (TextUtils.isEmpty(Global.getInstance().getKfUrl())) {
                Log.d("hgsdk", "kf swith not open .");
                return;
            }


            Intent mintent=new Intent(mContext,KFActivity.class);
            mContext.startActivity(mintent);
        } else if (view == asRL) {
            // The linked-platforms dialog calls back on its result, and setUIData then refreshes
            // the bind state shown here.
            DialogStack.startDialog(mContext, AccountCenterBindItemDialog.class, DialogStack.createParams().putNew("listener", new IResultListener() {
                        @Override
                        public void onRet(String value) {
                            setUIData();
                        }
                    })
            );
        } else if (view == findRL) {
            // mContext is the host activity, used both for the request and to open the recovery
            // dialog.
            requestAccountList(mContext);
        } else if (view == deviceMgrRL) {
            // loginDevices may still be null if the request from showAfter or onResume has not
            // returned or has failed.
            DialogStack.startDialog(mContext, AccountCenterDeviceManagerDialog.class,
                    DialogStack.createParams().putNew("key_show_close", false)
                            .putNew("key_show_back", false)
                            .putNew("from_page", mFromPage)
                            .putNew("device_data", loginDevices));

        }


    }


    @Override
    protected void onClickBack() {
        // The back action depends on how the page was reached: from a pay page only this dialog
        // closes, from a bind page the whole stack closes, and otherwise the base handling
        // applies.
        if (LoginConstants.isPayPage(mFromPage)) {
            DialogStack.finishCurDialog(mContext);
        } else if (LoginConstants.isBindPage(mFromPage)) {
            DialogStack.exitAllDialog(mContext);
        } else {
            super.onClickBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type is sent again on each resume, so the listener sees the page type after
        // returning from any child page or activity.
        if (updateTypeListener != null) {
            updateTypeListener.onRet("" + type);
        }
        Logger.d("AccountCenterNewDialog onResume ..");
        requestLoginDeviceList(mContext);
    }

    @Override
    protected void setUIData() {
        // With a global login result the bind status is checked and the consent row is shown;
        // without one, only identity is drawn from the current user, and authRL keeps its previous
        // visibility.
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult != null) {
            checkBindStatus(loginResult.getAccessToken());
            CommonUtils.setUserTypeDrawable(ivLoginMethod, loginResult.getLoginType());
            txtAccountUid.setText(UID_STR + loginResult.getSuid());
            CommonUtils.setUserTypeName(mContext, txtAccountName, loginResult);
            // The consent row needs both a protocol in the login result and the access-control
            // switch on Global.
            boolean authable = loginResult.getPushProtocolResult().hasProtocol() && Global.getInstance().isAccess_control();
            authRL.setVisibility(authable ? View.VISIBLE : View.GONE);
        } else {
            SdkUser currentUser = getCurrentUser();
            CommonUtils.setUserTypeName(mContext, txtAccountName, currentUser);
            txtAccountUid.setText(UID_STR + currentUser.sdkUserId);
            CommonUtils.setUserTypeDrawable(ivLoginMethod, currentUser.loginType);
        }
        // These four rows follow switches on Global; the deletion and support handlers also check
        // their URLs, because a visible row does not guarantee a configured URL.
        deviceMgrRL.setVisibility(Global.getInstance().isDevice_m() ? View.VISIBLE : View.GONE);
        findRL.setVisibility(Global.getInstance().isRecovery_user() ? View.VISIBLE : View.GONE);
        delRL.setVisibility(Global.getInstance().isDeletion_user() ? View.VISIBLE : View.GONE);
        kfRL.setVisibility(Global.getInstance().isKfSwitch() ? View.VISIBLE : View.GONE);
        // The linked-platforms row is hidden when no platform is available to bind on this device.
        if (ThirdChannel.availableBindPlat(mContext).isEmpty()) {
            asRL.setVisibility(View.GONE);
        } else {
            asRL.setVisibility(View.VISIBLE);
        }
        // The email row is shown only when email login is available on this device.
        if (ThirdChannel.findLoginPlat(mContext, ThirdChannel.EMAIL_LOGIN.getValueInt()) == null) {
            emailRL.setVisibility(View.GONE);
        } else {
            emailRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Posting to the main looper runs setup after the current message, so the views and
        // base-class work from showAfter are in place first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setUIData();
                // The page is opened after the activity resumed, so its first onResume never
                // comes: the device list is asked for here too.
                requestLoginDeviceList(mContext);
                setClickEvent();
            }
        });
    }

    @Override
    protected void tryBindThirdFailedAfter(ThirdChannel channel) {
        //如果是email. 绑定失败.需要修改ui
        if (channel.getValueInt() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            PlatBindInfo mbindInfo = BindStatus.findPlatWithId(ThirdChannel.EMAIL_LOGIN.getValueInt());
            if (mbindInfo != null) {
                // The cached bind info is marked unbound with a bind action, so the email row
                // shows the option to bind again.
                mbindInfo.setBindAction(true);
                mbindInfo.setHasBind(false);
                notifyBindPlatUIChanged(mbindInfo, txtEmail, txtEmailRelation);
            }
        }
    }
}
