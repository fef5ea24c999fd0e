/*
 * Presents the login screen: a button for each third-party channel, an account/password button, a
 * tourist button, a help link and an agreement link, each shown or hidden from Global switches. A
 * login tap writes a login-type code to ConstantUtils, mostly shows loading, marks a login as
 * pending and hands off to SDKManager or ThirdController, which report back through the
 * OnLoginListener methods. A third-party success is cached locally and exchanged with the
 * THIRD_LOGIN endpoint, after which handleLoginResult stores the session and either opens the
 * save-account dialog or closes all dialogs. Login taps are throttled to one per 3.5 seconds, and
 * Global is told the screen is showing between setContentView and onDestroy.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaza.global.OnResultListener;
import com.misaza.global.R;
import com.misaza.global.SDKManager;
import com.misaza.global.callback.RequestCallback;
import com.misaza.global.config.PreferenceKeys;
import com.misaza.global.config.api.ApiAction;
import com.misaza.global.domain.LoginResponse;
import com.misaza.global.global.Global;
import com.misaza.global.loading.LoadingHelper;
import com.misaza.global.third.ThirdChannel;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.domain.LoginResult;
import com.misaza.global.third.interfaces.OnLoginListener;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.utils.CommonUtils;
import com.misaza.global.utils.ConfigUtil;
import com.misaza.global.utils.ConstantUtils;
import com.misaza.global.utils.HttpUtils;
import com.misaza.global.utils.Logger;
import com.misaza.global.utils.ResUtils;
import com.misaza.global.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog implements View.OnClickListener, OnLoginListener {

    /**
     * Time in milliseconds of the last accepted login tap; the initial 0 lets the first tap pass.
     */
    private long lastClickTime = 0;

    private TextView helpButton;

    private TextView userAgreementText;

    private TextView googleButton;

    private TextView facebookButton;

    private TextView twitterButton;

    private TextView lineButton;

    private TextView touristButton;

    private TextView accountButton;

    private TextView hmsButton;

    private TextView oppoButton;

    /**
     * Set when a login hands off to an external flow; onResume uses it to schedule hiding the
     * loading view, and each OnLoginListener callback clears it.
     */
    private boolean loginPending = false;

    /**
     * Posted by onResume with a one-second delay; the login callbacks remove it, so a result that
     * arrives first handles the loading view itself.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    public LoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_login;
    }

    @Override
    protected void initViews() {
        userAgreementText = (TextView) findView(R.id.txt_user_agreement);
        StringUtils.setAgreementLink(activity,userAgreementText);
        helpButton = (TextView) findView(R.id.txt_help);
        helpButton.setOnClickListener(this);
        // Each button is wired first and then hidden when its Global switch is off; a GONE button
        // cannot be tapped, so onClick does not recheck the switches.
        if(!Global.getInstance().isShowHelpDialog()) {helpButton.setVisibility(View.GONE);}
        googleButton = (TextView) findView(R.id.txt_google);
        googleButton.setOnClickListener(this);
        if(!Global.getInstance().isShowGp()) {googleButton.setVisibility(View.GONE);}
        facebookButton = (TextView) findView(R.id.txt_facebook);
        facebookButton.setOnClickListener(this);
        if(!Global.getInstance().isShowFb()) {facebookButton.setVisibility(View.GONE);}
        twitterButton = (TextView) findView(R.id.txt_twitter);
        twitterButton.setOnClickListener(this);
        if(!Global.getInstance().isShowTwitter()) {twitterButton.setVisibility(View.GONE);}
        lineButton = (TextView) findView(R.id.txt_line);
        lineButton.setOnClickListener(this);
        if(!Global.getInstance().isShowLine()) {lineButton.setVisibility(View.GONE);}

        hmsButton = (TextView) findView(R.id.txt_hms);
        hmsButton.setOnClickListener(this);
        if(!Global.getInstance().isShowHmsLogin()) {hmsButton.setVisibility(View.GONE);}

        oppoButton = (TextView) findView(R.id.txt_oppo);
        oppoButton.setOnClickListener(this);
        if(!Global.getInstance().isShowOPPOLogin()) {oppoButton.setVisibility(View.GONE);}

        accountButton = (TextView) findView(R.id.txt_account);
        accountButton.setOnClickListener(this);

        if(!Global.getInstance().isShowAccount()) {
            accountButton.setVisibility(View.GONE);
        }

        // The tourist button is hidden when isShowQk is false, or when isShowTouristButton is
        // false and the stored hgIsShowTourist value is 0. The preference defaults to -1, so e.g.
        // with isShowQk true and isShowTouristButton false, a stored 0 hides the button while a
        // stored 1 or an unwritten value shows it.
        boolean isShowTourist = true;
        if(!Global.getInstance().isShowTouristButton()){
            int spIsShow = ConfigUtil.readConfigFromSharedPreferences(activity,"hgIsShowTourist",-1);
            Log.d("hgsdk", "spIsShow:" + spIsShow);
//本地记录为0时，不显示游客按钮
            if(spIsShow == 0){
                isShowTourist = false;
            }
        }
        touristButton = (TextView) findView(R.id.txt_tourist);
        touristButton.setOnClickListener(this);
        if(!Global.getInstance().isShowQk() || !isShowTourist){touristButton.setVisibility(View.GONE);}

        ImageView img_logo = (ImageView) findViewById(R.id.img_logo);
        CommonUtils.setImageLogo(activity,img_logo);
    }

    @Override
    protected void applyLayoutParams() {
        super.applyLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        lp.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(lp);
    }

    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
    }

    @Override
    public void setContentView(View view) {
        // -1 is MATCH_PARENT, so both content and window fill the screen and applyLayoutParams
        // centres the sized root inside. Global is told the login dialog is showing here and told
        // the opposite in onDestroy.
        super.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = -1;
        lp.height = -1;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        Global.getInstance().noticeLoginDialogShow(true);
    }

    /**
     * Left empty so the back key cannot close the login screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen while a login is pending, e.g. after an external login screen
        // closes, schedules hiding the loading view after 1000 ms unless a login callback removes
        // the runnable first.
        if (loginPending) {
            loginPending = false;
            handler.postDelayed(dismissRunnable, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // The help link returns before the throttle check, so it neither consumes nor is blocked
        // by the 3.5-second window.
        if (v == helpButton) {
            DialogManager.show(activity, HelpSupportDialog.class, newParams().put("key_overlay", true));
           //显示帮助与支持页面
            return;
        }

        // The agreement link is exempt as well; every other tap goes through isThrottled, which
        // records the time only when it lets the tap through.
        if (v != userAgreementText && isThrottled(System.currentTimeMillis())) {
            return;
        }
        if (v == accountButton) {
            // Each branch writes its own code to the static ConstantUtils.sClickedLoginType before
            // starting, 6 here. This flow shows no loading, and the dialogs are dismissed only
            // when the result Intent carries state 0; a missing extra reads as -1.
            ConstantUtils.sClickedLoginType = 6;
            loginPending = true;
            SDKManager.accountPasswordLogin(activity, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    int state = data.getIntExtra("state", -1);
                    if (state == 0) {
                        DialogManager.dismiss(activity);
                    }
                }
            });
        }
        else if (v == touristButton) {
//游客登录
            ConstantUtils.sClickedLoginType = 5;
            // Loading is shown before checking cached credentials; when a cached token exists the
            // cached request takes over and loginPending stays unset, otherwise a fresh tourist
            // login starts.
            showLoading();
            if (tryCachedLogin(ThirdChannel.TOURIST)) {
                return;
            }
            loginPending = true;
            ThirdController.loginThird(activity, ThirdChannel.TOURIST, this);
        }
        else if (v == googleButton) {
//Google登录
            ConstantUtils.sClickedLoginType = 2;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(activity, ThirdChannel.GOOGLE, this);
        }
        else if (v == facebookButton) {
//Facebook登录
            ConstantUtils.sClickedLoginType = 1;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(getActivity(), ThirdChannel.FB, this);
        }
        else if (v == twitterButton) {
//Twitter登录
            ConstantUtils.sClickedLoginType = 4;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(activity, ThirdChannel.TWITTER, this);
        }
        else if (v == lineButton) {
//Line登录
            ConstantUtils.sClickedLoginType = 3;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(activity, ThirdChannel.LINE, this);
        }else if (v == hmsButton) {
//HMS登录
            ConstantUtils.sClickedLoginType = 7;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(activity,ThirdChannel.HMS, this);
        }else if (v == oppoButton) {

            ConstantUtils.sClickedLoginType = 8;
            showLoading();
            loginPending = true;
            ThirdController.loginThird(activity,ThirdChannel.OPPO_LOGIN, this);

        }else if(v == userAgreementText){
            //隐私政策协议
            DialogManager.show(activity, ProtocolDialog.class,
                    newParams()
                            .put("key_overlay", true)
                            .put("protocol_type", 0));

        }
    }

    /**
     * 登录防抖
     */
    private boolean isThrottled(long now) {
        // A tap within 3500 ms of the last accepted one is rejected without moving lastClickTime,
        // e.g. taps at 10000, 12000 and 13600 ms are accepted, rejected (2000 ms gap) and accepted
        // (3600 ms gap).
        if (now - lastClickTime < 3500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.getInstance().noticeLoginDialogShow(false);
    }

    /**
     * 使用本地缓存的凭证登录
     */
    private boolean tryCachedLogin(final ThirdChannel channel) {
        // Reads the keys onLoginSucceed writes, hg.account.type. plus the channel number, with
        // openid and extra suffixes; the token and extra are masked as *** in the log, the openid
        // is logged as is.
        String prefix = "hg.account.type." + channel.getValueInt();
        String cToken = ConfigUtil.readConfigFromSharedPreferences(activity, prefix);
        String cUid = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + "openid");
        String extra = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + "extra");
        Logger.d("hgsdk", "cacheAutoLogin token:" + (StringUtils.isEmpty(cToken) ? "" : "***"));
        Logger.d("hgsdk", "cacheAutoLogin openid:" + cUid);
        Logger.d("hgsdk", "cacheAutoLogin extra:" + (StringUtils.isEmpty(extra) ? "" : "***"));
        // Without a cached token no request is sent and false tells the caller to start a fresh
        // login.
        if (StringUtils.isEmpty(cToken)) {
            return false;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", cToken);
        params.put("cUid", cUid);
        params.put("extra", extra);
        // createResult hands back this object, whose user type already holds the channel's number.
        final LoginResponse result = new LoginResponse();
        result.setUserType(channel.getValueInt());
        HttpUtils.post(getActivity(), ApiAction.THIRD_LOGIN.getPath(), params, new RequestCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data, boolean isCacheAvailable) {
                handleLoginResult(data);
            }

            @Override
            public LoginResponse createResult() {
                return result;
            }

            @Override
            public void onFailure(int errno, String desc) {
                // If the cached exchange fails, a new login is started for the same channel, so a
                // true return still ends in a login attempt.
                loginPending = true;
                showLoading();
                ThirdController.loginThird(activity, channel, LoginDialog.this);
            }
        });
        // true only means a request was sent; the result arrives in the callbacks above.
        return true;
    }

    /**
     * 处理登录返回的信息
     *
     * @param loginResponse 登陆成功后，服务器返回的信息
     */
    private void handleLoginResult(LoginResponse loginResponse) {
        // Stores the session in Global and persists the suid per game id, plus the login type and
        // suid under fixed preference keys, before choosing the next screen.
        dismissLoading();

        Global.getInstance().setLoginResult(loginResponse);
        ConfigUtil.saveLoginSuid(activity,Global.getInstance().getGameId(),loginResponse.getSuid());
        ConfigUtil.writeConfig2SharedPreferences(activity, PreferenceKeys.LOGIN_TYPE_KEY, loginResponse.getUserType()); // 登录类型
        ConfigUtil.writeConfig2SharedPreferences(activity, PreferenceKeys.SUID_KEY, loginResponse.getSuid()); // suid

        // A non-tourist login with bindFlag 1 and a suid already saved for this game id opens the
        // save-account dialog with the suid and access token and returns, skipping the toast and
        // the dismiss below.
        if (loginResponse.getUserType() != ThirdChannel.TOURIST.getValueInt()
                && loginResponse.getBindFlag() == 1
                && !StringUtils.isEmpty(ConfigUtil.getSuid(activity, Global.getInstance().getGameId()))
        ) {
            DialogManager.show(getActivity(), SaveAccountDialog.class,
                    newParams()
                            .put("key_overlay", true)
                            .put("suid", loginResponse.getSuid())
                            .put("accessToken", loginResponse.getAccessToken()),
                    true);
            return;
        }
        // When Global hides the tourist button and hgIsFirstLaunch is still 0, a non-tourist login
        // calls setHideTourist; the flag then becomes 1, so this block runs only while the stored
        // value is 0.
        if (!Global.getInstance().isShowTouristButton() && ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsFirstLaunch", 0) == 0) {
            if (loginResponse.getUserType() != ThirdChannel.TOURIST.getValueInt()) {
                CommonUtils.setHideTourist();
            }
            ConfigUtil.writeConfig2SharedPreferences(activity, "hgIsFirstLaunch", 1);
        }
        showToast(getString(ResUtils.id(activity, R.string.hg_str_login_succeed)));
        DialogManager.dismiss(activity);
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannelEnum) {
        // Each listener callback clears loginPending and removes the pending runnable before
        // acting, so the delayed dismiss from onResume cannot fire after the result is handled.
        loginPending = false;
        handler.removeCallbacks(dismissRunnable);
        showToast(getString(R.string.hg_str_login_cancle));
        dismissLoading();
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannelEnum, String msg) {
        loginPending = false;
        handler.removeCallbacks(dismissRunnable);
        showToast(msg);
        dismissLoading();
    }

    @Override
    public void onLoginSucceed(final ThirdChannel channel, final LoginResult loginResult) {
        loginPending = false;
        handler.removeCallbacks(dismissRunnable);
        LoadingHelper.getInstance(activity).dismiss();
        if (channel == ThirdChannel.TOURIST) {
            // For a tourist login the login_result extra is already a server LoginResponse; code 1
            // opens MoreTouristDialog with the response message and stops.
            final LoginResponse s = (LoginResponse) loginResult.getExtra("login_result");
            if (s.getCode() == 1) {
                dismissLoading();
                DialogManager.show(getActivity(), MoreTouristDialog.class,
                        newParams()
                                .put("key_overlay", true)
                                .put("more_tourist", s.getMsg()), true);
                return;
            }
            LoginResponse loginResponse = (LoginResponse) loginResult.getExtra("login_result");
            String suid = loginResponse.getSuid();
            // Otherwise the suid is saved for the game id and the user type set to the tourist
            // channel value before the shared result handling.
            ConfigUtil.saveConfigInfo(activity,Global.getInstance().getGameId(),suid);
            loginResponse.setUserType(channel.getValueInt());
            handleLoginResult(loginResponse);
            return;
        }
        // Each extra entry is copied into a JSON object; an entry JSONObject rejects is skipped
        // after printing the error. The same JSON string is cached, sent as extra and attached to
        // the final response.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Token, openid and extras are cached under the key scheme tryCachedLogin reads, before
        // the server exchange, so they are stored even when the exchange fails.
        String prefix = "hg.account.type." + channel.getValueInt();
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix, loginResult.getAccessToken());
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix + "openid", loginResult.getOpenId());
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix + "extra", json.toString());
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", json.toString());
        final LoginResponse res = new LoginResponse();
        res.setUserType(channel.getValueInt());
        // A failure only shows a toast and hides loading; the dialog stays open for another
        // attempt.
        HttpUtils.post(getActivity(), ApiAction.THIRD_LOGIN.getPath(), params, new RequestCallback<LoginResponse>() {
            @Override
            public void onFailure(int errno, String desc) {
                showToast(desc);
                dismissLoading();
            }

            @Override
            public LoginResponse createResult() {
                return res;
            }

            @Override
            public void onSuccess(LoginResponse data, boolean isCacheAvailable) {
                // The server response gets the third-party username, the raw login result and the
                // extras JSON before handleLoginResult stores it.
                data.setUsername(loginResult.getUsername());
                data.setThirdResult(loginResult);
                data.setExtra(json.toString());
                handleLoginResult(data);
            }
        });
    }
}
