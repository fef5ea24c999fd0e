/*
 * Holds process-wide SDK state in one lazily created singleton. This state includes the
 * application context, the current and original login results, role and player info, and many
 * switches that decide which login, bind and help options the UI offers. Callers register result
 * listeners for login, bind, bind email, pay, pre-token, logout and account deletion. The notice
 * methods pack each outcome into an Intent with extras such as "state", "uid" and "token", call
 * the listener, record analytics, and drop one-shot listeners in finally blocks. A successful
 * login flows from setLoginResult through updateLoginUserCache into updateSdkUserCache, which
 * rewrites the cached history-user list. setApplicationContext must run before anything that reads
 * applicationContext, such as the analytics calls and the message-id notifyResult.
 */
package com.ralsatec.global.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsatec.global.Config;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.deep.DeepSpUtils;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.listener.LoginDlgShowListener;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.IDialog;
import com.ralsatec.global.ui.dialog.newui.LoginHistoryNewDialog;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.CurrentActivityUtil;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.MarketUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Global {
    ///////////////////////////////////////////// 单例 和 存储的数据 /////////////////////////////////////////////
    private static Global instance;
    /**
     * Set only through setApplicationContext, which stores the application-level context. It stays
     * null until that runs, and a null argument keeps the previous value.
     */
    private Context applicationContext;
    /**
     * Written only by setOurLoginResult, with none of setLoginResult's side effects. logout and
     * loginOut do not clear it.
     */
    private LoginResult ourLoginResult;
    private ShareInfo shareInfo;
    /**
     * The current session: non-null means isLogin is true. It is cleared by logout, loginOut and
     * resetForStartLogin, replaced by setLoginResult, and merged into by updateLoginResult.
     */
    private LoginResult loginResult;
    /**
     * Filled lazily by getRoleInfoResult from the stored role list when still null. logout does
     * not clear it.
     */
    private RoleInfo roleInfoResult;
    /**
     * Replaced as a whole by setCpUserInfo and set to null by logout and loginOut.
     */
    private Map<String, String> cpUserInfo;
    private String privacyAgrUrl;
    private String ruleAgrUrl; //游戏规则
    private String userAgrUrl; //用户协议
    /**
     * 是否需要注册三个按钮设置
     * visitor,谷歌，fb是否显示
     */
    private boolean showGp;
    private boolean showFb;
    private boolean showAccount;
    private boolean showRegister;
    private boolean showGameWith;

    private boolean kfSwitch;
    private boolean showPlayGame;
    private String helpEmail;
    private String helpTell;
    private String kfUrl;

    private boolean showOPPOLogin = false; //显示oppo 快速登录
    private boolean loginQuickly = false; //是否需要显示快速登录

    private boolean showLoginBind; //是否需要显示-显示登录后强制绑定
    private boolean showUname; //显示游客
    private boolean showLine; //显示line
    private boolean showHmsLogin = false; //显示华为登录

    private boolean showHelpDialog; //显示帮助中心

    private boolean showTwitter;
    private boolean showTikTok;
    private boolean showQk;

    private boolean showProtocol; //是否显示协议
    private HashMap<String, Object> protocolMap;
    private HashMap<String, Boolean> protocolStateMap;

    /**
     * Set only by the deprecated setter. noticeOnDeleteAccountListener calls it only for state 0,
     * with an empty Intent.
     */
    private OnResultListener onDeleteAccountListener;

    /**
     * 注销回调
     */
    private OnResultListener logoutListener;

    public boolean isShowLoginSwitch() {
        return showLoginSwitch;
    }

    public void setShowLoginSwitch(boolean showLoginSwitch) {
        this.showLoginSwitch = showLoginSwitch;
    }

    private boolean showLoginSwitch; //是否显示登录切换按钮

    private String fbFansPage;

    private boolean showDiscord;

    private boolean showEmailLogin;

    /**
     * Read only by hasPreToken, which treats null and empty the same as no token.
     */
    public void setPreToken(String preToken) {
        this.preToken = preToken;
    }

    private String preToken;

    /**
     * vk登录 是否展示
     */
    private boolean showVKID;

    public String getFbFansPage() {
        return fbFansPage;
    }

    public void setFbFansPage(String fbFansPage) {
        this.fbFansPage = fbFansPage;
    }

    public boolean isShowHelpDialog() {
        return showHelpDialog;
    }

    public Global setShowHelpDialog(boolean showHelpDialog) {
        this.showHelpDialog = showHelpDialog;
        return this;
    }

    public boolean isShowOPPOLogin() {
        return showOPPOLogin;
    }

    public Global setShowOPPOLogin(boolean showOPPOLogin) {
        this.showOPPOLogin = showOPPOLogin;
        return this;
    }

    public boolean isLoginQuickly() {
        return loginQuickly;
    }

    public void setLoginQuickly(boolean loginQuickly) {
        this.loginQuickly = loginQuickly;
    }

    public boolean isShowLoginBind() {
        return showLoginBind;
    }

    public Global setShowLoginBind(boolean showLoginBind) {
        this.showLoginBind = showLoginBind;
        return this;
    }

    public boolean isShowUname() {
        return showUname;
    }

    public Global setShowUname(boolean showUname) {
        this.showUname = showUname;
        return this;
    }

    public boolean isShowHmsLogin() {
        return showHmsLogin;
    }

    public Global setShowHmsLogin(boolean showHmsLogin) {
        this.showHmsLogin = showHmsLogin;
        return this;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public Global setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

    /**
     * 是否展示注册
     */
    public boolean isShowRegister() {
        return showRegister;
    }

    public Global setShowRegister(boolean showRegister) {
        this.showRegister = showRegister;
        return this;
    }

    /**
     * 是否展示GP登录
     */
    public boolean isShowGp() {
        return showGp;
    }

    public Global setShowGp(boolean showGp) {
        this.showGp = showGp;
        return this;
    }

    public boolean isShowFb() {
        return showFb;
    }

    public Global setShowFb(boolean showFb) {
        this.showFb = showFb;
        return this;
    }

    public boolean isShowAccount() {
        return showAccount;
    }

    public Global setShowAccount(boolean showAccount) {
        this.showAccount = showAccount;
        return this;
    }

    public boolean isShowPlayGame() {
        return showPlayGame;
    }

    public Global setShowPlayGame(boolean showPlayGame) {
        this.showPlayGame = showPlayGame;
        return this;
    }

    public boolean isShowGameWith() {
        return showGameWith;
    }

    public void setShowGameWith(boolean showGameWith) {
        this.showGameWith = showGameWith;
    }

    private String refundFixOrderId;
    /**
     * One-shot flag: setIsLoginClose raises it, and the next isLoginClose reads and lowers it in
     * one atomic step, so only one caller sees true per raise.
     */
    private AtomicBoolean mLoginClose = new AtomicBoolean(false);

    public String getRefundFixOrderId() {
        return refundFixOrderId;
    }

    public void setRefundFixOrderId(String refundFixOrderId) {
        this.refundFixOrderId = refundFixOrderId;
    }

    /**
     * Double-checked creation. The outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each building one.
     */
    public static Global getInstance() {
        if (null == instance) {
            synchronized (Global.class) {
                if (null == instance) {
                    instance = new Global();
                }
            }
        }
        return instance;
    }

    private OnResultListener onLoginListener;
    private OnResultListener onBindListener;
    private OnResultListener onBindEmailListener;
    private OnResultListener onPayListener;
    private OnResultListener onPreTokenListener;
    private LoginDlgShowListener loginDlgShowListener;
    //绑定后单独存储的完整结果
    private Intent bindResult;

    /**
     * 是否开启绑定解绑
     */
    private boolean enableUnbind;

    private IStatusListener statusListener;

    private String logoutUrl;

    private boolean showTouristButton = false;
    private boolean forceBindEmail = false; //游客登录后是否强制绑定
    private boolean showMailBindCenter = false;
    private OnResultListener mSystemShareCallback;

    /**
     * Typed with the LoginResult from the third.domain package, a different class from the
     * LoginResult used for loginResult.
     */
    private com.ralsatec.global.third.domain.LoginResult unRegLoginResult;//四方登录结果(尚未注册)

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public void setRuleAgrUrl(String ruleAgrUrl) {
        this.ruleAgrUrl = ruleAgrUrl;
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    public void setUserAgrUrl(String userAgrUrl) {
        this.userAgrUrl = userAgrUrl;
    }

    public boolean isKfSwitch() {
        return kfSwitch;
    }

    public void setKfSwitch(boolean kfSwitch) {
        this.kfSwitch = kfSwitch;
    }

    /**
     * 唯一标识
     */
    public String getProductKey() {
        // The identifiers and Config accessors below only delegate to GlobalConfig, so this
        // singleton keeps no copy of them.
        return GlobalConfig.getProductKey();
    }

    public String getProjectId() {
        return GlobalConfig.getProjectId();
    }

    public String getGameId() {
        return GlobalConfig.getGameId();
    }

    public Map<String, Object> getThirdConfig() {
        return GlobalConfig.getThirdConfig();
    }

    public Config getConfig() {
        return GlobalConfig.getConfig();
    }

    public Global setConfig(Config config) {
        GlobalConfig.setConfig(config);
        return this;
    }

    public String getProductCode() {
        return GlobalConfig.getProductCode();
    }

    /**
     * 渠道ID
     */
    public String getChannelId() {
        // Returns null instead of throwing when no Config has been set yet; getChannelImageId
        // behaves the same way.
        return getConfig() != null ? getConfig().getChannelId() : null;
    }

    public String getChannelImageId() {
        return getConfig() != null ? getConfig().getChannelImageId() : null;
    }

    /**
     * 是否为纯粹的自享
     * isPureUSDKVersion = true ；
     * 表示为纯粹的自享
     */
    public boolean isPureUSDKVersion() {
        // Reports false when no Config has been set.
        return getConfig() != null && getConfig().isPureUSDKVersion();
    }


    /**
     * When nothing is set in memory, this falls back to the last entry of the stored role list and
     * keeps it, so later calls skip the lookup. Example: stored roles [A, B, C] with no role set
     * gives C. A null or empty list leaves the result null, and the lookup repeats on the next
     * call.
     */
    public RoleInfo getRoleInfoResult() {
        if (roleInfoResult == null){
            List<RoleInfo> list = getRoleInfoList(applicationContext);
            if (list != null && !list.isEmpty()){
                roleInfoResult = list.get(list.size() - 1);
            }
        }
        return roleInfoResult;
    }

    public Global setRoleInfoResult(RoleInfo roleInfoResult) {
        this.roleInfoResult = roleInfoResult;
        return this;
    }


    /**
     * device_m, recovery_user, deletion_user and access_control all start true, so they stay on
     * until a setter turns them off. useAgeVerify starts false.
     */
    private boolean device_m = true;
    private boolean recovery_user = true;
    private boolean deletion_user = true;

    public boolean isAccess_control() {
        return access_control;
    }

    public void setAccess_control(boolean access_control) {
        this.access_control = access_control;
    }

    private boolean access_control = true;
    private boolean useAgeVerify = false;

    public boolean isUseAgeVerify() {
        return useAgeVerify;
    }

    public void setUseAgeVerify(boolean useAgeVerify) {
        this.useAgeVerify = useAgeVerify;
    }

    public boolean isRecovery_user() {
        return recovery_user;
    }

    public void setRecovery_user(boolean recovery_user) {
        this.recovery_user = recovery_user;
    }

    public boolean isDeletion_user() {
        return deletion_user;
    }

    public void setDeletion_user(boolean deletion_user) {
        this.deletion_user = deletion_user;
    }

    public boolean isDevice_m() {
        return device_m;
    }

    public void setDevice_m(boolean device_m) {
        this.device_m = device_m;
    }

    public boolean isShowQk() {
        return showQk;
    }

    public Global setShowQk(boolean showQk) {
        this.showQk = showQk;
        return this;
    }

    public boolean isShowTikTok() {
        return showTikTok;
    }

    public void setShowTikTok(boolean showTikTok) {
        this.showTikTok = showTikTok;
    }

    public boolean isShowTwitter() {
        return showTwitter;
    }

    public Global setShowTwitter(boolean showTwitter) {
        this.showTwitter = showTwitter;
        return this;
    }

    public boolean isShowDiscord() {
        return showDiscord;
    }

    public void setShowDiscord(boolean showDiscord) {
        this.showDiscord = showDiscord;
    }

    public void setKfUrl(String kfUrl){
        this.kfUrl = kfUrl;
    }

    public String getKfUrl(){
        return this.kfUrl;
    }

    public void setHelpEmail(String helpEmail){
        this.helpEmail = helpEmail;
    }

    public String getHelpEmail(){
        return this.helpEmail;
    }

    public void setHelpTell(String helpTell){
        this.helpTell = helpTell;
    }

    public String getHelpTell(){
        return this.helpTell;
    }

    public boolean isShowEmailLogin() {
        return showEmailLogin;
    }

    public void setShowEmailLogin(boolean showEmailLogin) {
        this.showEmailLogin = showEmailLogin;
    }

    public boolean isShowVKID() {
        return showVKID;
    }

    public void setShowVKID(boolean showVKID) {
        this.showVKID = showVKID;
    }

    public void setShowMailBindCenter(boolean showMailBindCenter) {
        this.showMailBindCenter = showMailBindCenter;
    }

    public boolean isShowMailBindCenter() {
        return showMailBindCenter;
    }

    public boolean isShowProtocol() {
        return showProtocol;
    }

    public Global setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
        return this;
    }

    public HashMap<String, Object> getProtocolMap() {
        return protocolMap;
    }

    public void setProtocolMap(HashMap<String, Object> protocolList) {
        this.protocolMap = protocolList;
    }

    public HashMap<String, Boolean> getProtocolStateMap() {
        return protocolStateMap;
    }

    public void setProtocolStateMap(HashMap<String, Boolean> protocolStateMap) {
        this.protocolStateMap = protocolStateMap;
    }

    /**
     * Arms shareAtomic together with the callback. The result reaches the callback later, from
     * onResume, not from the share itself.
     */
    public void setShareCallback(OnResultListener onResultListener) {
        shareAtomic.set(true);
        mSystemShareCallback = onResultListener;
    }

    /**
     * Public flag marking a pending system share. setShareCallback raises it and onResume consumes
     * it.
     */
    public final AtomicBoolean shareAtomic = new AtomicBoolean(false);

    /**
     * On the first resume after a share is armed, this reports code 0 with an empty message and
     * drops the callback. There is no check of how the share ended. The flag is lowered before the
     * null check, so later resumes do nothing even if no callback was stored.
     */
    public void onResume(Activity activity) {
        if (shareAtomic.get()) {
            shareAtomic.set(false);
            if (mSystemShareCallback != null) {
                mSystemShareCallback.onResult(buildShareRetParams(0, ""));
                mSystemShareCallback = null;
            }
        }
    }

    /**
     * Packs the two values under the extras "code" and "msg". onResume and share callers read them
     * back under these names.
     */
    public Intent buildShareRetParams(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        return intent;
    }

    public boolean hasPreToken(){
        return !TextUtils.isEmpty(preToken);
    }

    /**
     * Needs a current Activity; without one it only logs and returns, so the expiry is not acted
     * on. All dialog and toast work is posted with runOnUiThread, so a worker thread can call
     * this. Off the UI thread, the try only covers the posting, because the task runs later.
     */
    public void handleTokenExpiredLogic(String msg) {
        Activity activity = CurrentActivityUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger.d("handleTokenExpiredLogic err:activity is null.");
            return;
        }
        Logger.d("handleTokenExpiredLogic start .");
        try {
            activity.runOnUiThread(() -> {
                CommonUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
                // The user counts as being in a login flow if either START_LOGIN or SHOW_LOGIN_TIP
                // is recorded. Only then is the login UI reused instead of logging out.
                boolean isLoginFlow = ActionRecord.getInstance().containActionName(ActionName.START_LOGIN) || ActionRecord.getInstance().containActionName(ActionName.SHOW_LOGIN_TIP);
                Logger.d("handleTokenExpiredLogic isLoginFlow:" + isLoginFlow);
                if (isLoginFlow) {
                    // Compares canonical class names before the cast, so only the exact history
                    // dialog class takes this branch. A subclass or any other dialog on top goes
                    // to the else branch.
                    IDialog iDialog = DialogStack.getCurDialog(activity);
                    //当前界面是历史用户界面，则操作
                    if (iDialog != null && TextUtils.equals(iDialog.getClass().getCanonicalName(), LoginHistoryNewDialog.class.getCanonicalName())) {
                        LoginHistoryNewDialog historyDialog = (LoginHistoryNewDialog) iDialog;
                        // The history dialog is already on top, so its progress is closed and the
                        // login page is started, instead of pushing a second history dialog.
                        historyDialog.closeProgress();
                        CommonUtils.startLoginPage(activity, true, false);
                    } else {
                        Logger.d("handleTokenExpiredLogic start history page .");
                        // Pushes the history dialog as an overlay, with back shown and close
                        // hidden.
                        DialogStack.startDialog(activity, LoginHistoryNewDialog.class,
                                DialogStack.createParams().putNew("key_overlay", Boolean.TRUE)
                                        .putNew("key_show_back", Boolean.TRUE)
                                        .putNew("key_show_close", false)
                                        .putNew("key_switch_dialog", false),
                                true);
                    }
                } else {
                    // Outside a login flow, the order is: clear the session, close all dialogs,
                    // then tell the logout listener code 0 with an empty message.
                    Logger.d("handleTokenExpiredLogic send logout");
                    logout(activity);
                    DialogStack.exitAllDialog(activity);
                    noticeLogout(0, "");
                }
            });
        } catch (Exception e) {
            Logger.d("handleTokenExpiredLogic Exception:" + e);
        }
    }

    public void setForceBindEmail(boolean forceBindEmail) {
        this.forceBindEmail = forceBindEmail;
    }

    public boolean isForceBindEmail() {
        return forceBindEmail;
    }

    public Global setShowTouristButton(boolean show) {
        showTouristButton = show;
        return this;
    }

    public boolean isShowTouristButton() {
        return showTouristButton;
    }

    public Global setStatusListener(IStatusListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public IStatusListener getStatusListener() {
        return statusListener;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    /**
     * 获取应用程序上下文Context，避免内存泄漏
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 获取登录信息
     *
     * @return LoginResult
     */
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * A non-null result resets hasInvokeSdkLogout and records g_judge_isclose_account: "1" when
     * isAccountCancellation is true, else "0". Without applicationContext, or for a null result,
     * only the field is stored. Passing null does not raise hasInvokeSdkLogout the way logout
     * does.
     */
    public Global setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        if (applicationContext != null && loginResult != null) {
            ConstantUtils.hasInvokeSdkLogout = false;
            if (loginResult.isAccountCancellation()){
                DataAnalyzeUtils.buriedPoint(applicationContext, "g_judge_isclose_account", "0", "1", "");
            }else {
                DataAnalyzeUtils.buriedPoint(applicationContext, "g_judge_isclose_account", "0", "0", "");
            }
        }
        return this;
    }

    /**
     * 获取登录原始信息
     *
     * @return LoginResult
     */
    public LoginResult getOurLoginResult() {
        return ourLoginResult;
    }

    /**
     * Unlike setLoginResult, this stores the value without sending analytics or touching the
     * logout flag.
     */
    public void setOurLoginResult(LoginResult ourLoginResult) {
        this.ourLoginResult = ourLoginResult;
    }

    /**
     * 获取登录监听
     */
    public OnResultListener getLoginListener() {
        return onLoginListener;
    }

    /**
     * 获取绑定监听
     */
    public OnResultListener getOnBindListener() {
        return onBindListener;
    }

    /**
     * 获取绑定邮箱监听
     */
    public OnResultListener getOnBindEmailListener() {
        return onBindEmailListener;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Keeps the application-level context, so a passed Activity is not held by the singleton. A
     * null argument is ignored, and the previous context stays.
     */
    public Global setApplicationContext(Context applicationContext) {
        if (applicationContext == null) {
            return this;
        }
        this.applicationContext = applicationContext.getApplicationContext();
        return this;
    }

    public Global setLoginDlgShowListener(LoginDlgShowListener loginDlgShowListener) {
        this.loginDlgShowListener = loginDlgShowListener;
        return this;
    }

    /**
     * Replaces any earlier login listener. No method here clears it, so every later login notice
     * goes to whichever listener is set when it fires.
     */
    public Global setOnLoginListener(OnResultListener onLoginListener) {
        this.onLoginListener = onLoginListener;
        return this;
    }


    /**
     * One-shot: noticeBindResult always clears it, and noticeLogout clears it when a logout
     * listener exists.
     */
    public Global setOnBindListener(OnResultListener onBindListener) {
        this.onBindListener = onBindListener;
        return this;
    }

    public void setOnBindEmailListener(OnResultListener onBindEmailListener) {
        this.onBindEmailListener = onBindEmailListener;
    }

    /**
     * Cleared after each pay result except state 1, so it has to be set again for each purchase.
     */
    public Global setOnPayListener(OnResultListener onPayListener) {
        this.onPayListener = onPayListener;
        return this;
    }

    public Global setOnPreTokenListener(OnResultListener onPreTokenListener) {
        this.onPreTokenListener = onPreTokenListener;
        return this;
    }

    /**
     * A listener stored here hears only successful deletions, as an empty Intent. The listener
     * from setAccountDeleteListener receives every state.
     */
    @Deprecated
    public Global setOnDeleteAccountListener(OnResultListener onDeleteAccountListener) {
        this.onDeleteAccountListener = onDeleteAccountListener;
        return this;
    }

    private OnResultListener onDeleteAccount2Listener;
    public Global setAccountDeleteListener(OnResultListener onDeleteAccountListener) {
        this.onDeleteAccount2Listener = onDeleteAccountListener;
        return this;
    }

    /**
     * 设置用户信息
     */
    public void setCpUserInfo(Activity activity, String serverId, String serverName, String roleId, String roleName, String cid, String imgId, String toCpOrderUrl, String cpExt) {
        // Builds a fresh map on each call and swaps it in whole, so earlier values are replaced,
        // not merged. Null arguments are kept as null values.
        Map<String, String> mapCpInfo = new HashMap<>();
        mapCpInfo.put("serverId", serverId);
        mapCpInfo.put("serverName", serverName);
        mapCpInfo.put("roleId", roleId);
        mapCpInfo.put("roleName", roleName);
        mapCpInfo.put("cid", cid);
        mapCpInfo.put("imgId", imgId);
        mapCpInfo.put("toCpOrderUrl", toCpOrderUrl);
        mapCpInfo.put("cpExt", cpExt);
        Logger.d("hgsdk", "setCpUserInfo...serverId:" + serverId);
        Logger.d("hgsdk", "setCpUserInfo...serverName:" + serverName);
        Logger.d("hgsdk", "setCpUserInfo...roleId:" + roleId);
        Logger.d("hgsdk", "setCpUserInfo...roleName:" + roleName);
        Logger.d("hgsdk", "setCpUserInfo...channelId:" + cid);
        Logger.d("hgsdk", "setCpUserInfo...channelImgId:" + imgId);
        Logger.d("hgsdk", "setCpUserInfo...toCpOrderUrl:" + toCpOrderUrl);
        Logger.d("hgsdk", "setCpUserInfo...cpExt:" + cpExt);
        cpUserInfo = mapCpInfo;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public void setPrivacyAgrUrl(String privacyAgrUrl) {
        this.privacyAgrUrl = privacyAgrUrl;
    }

    public Map<String, String> getCpUserInfo() {
        return cpUserInfo;
    }

    /**
     * Reports a restored session. A null loginResult gives state -1 with no other extras.
     * Otherwise the listener gets state 0 plus uid, token, userType and firstLogin, after the
     * cached user list is refreshed. The success analytics record is sent whenever a session
     * exists, even if the callback is then held back.
     */
    public void noticeOnPreTokenListener() {
        if (onPreTokenListener != null) {
            Intent pret = new Intent();
            if (loginResult == null) {
                pret.putExtra("state", -1);
            } else {
                pret.putExtra("state", 0);
                pret.putExtra("uid", loginResult.getSuid());
                pret.putExtra("token", loginResult.getAccessToken());
                pret.putExtra("userType", loginResult.getLoginType());
                pret.putExtra("firstLogin", loginResult.isFirstLogin());
                updateLoginUserCache();
            }
            if (loginResult != null) {
                DataAnalyzeUtils.loginUserAccount(applicationContext, "1", ThirdChannel.getLoginType(loginResult.getLoginType()), "0", "1", "success");
            }
            // While START_LOGIN is recorded, the pre-token callback is skipped outright; the
            // result is not queued for later.
            if (!ActionRecord.getInstance().containActionName(ActionName.START_LOGIN)) {
                onPreTokenListener.onResult(pret);
            }
        } else {
            Logger.d("null onPreTokenListener");
        }
    }

    /**
     * Feeds both delete-account listeners: the deprecated one only on state 0 and with no extras,
     * the newer one on any state, with the "state" extra. Neither listener is cleared, so repeated
     * calls notify again.
     */
    public void noticeOnDeleteAccountListener(int state) {
        if (onDeleteAccountListener != null && state == 0){
            onDeleteAccountListener.onResult(new Intent());
        }
        if (onDeleteAccount2Listener != null) {
            Intent pret = new Intent();
            pret.putExtra("state", state);
            onDeleteAccount2Listener.onResult(pret);
        } else {
            Logger.d("null onDeleteAccount2Listener");
        }
    }

    public void noticeLoginDialogShow(Boolean isShow) {
        // Forwards the flag unchanged; without a listener, nothing happens.
        if (loginDlgShowListener != null) {
            loginDlgShowListener.onResult(isShow);
        }
    }

    /**
     * A null loginResult is read as the user cancelling: state -1 and a cancel analytics record.
     * Otherwise the listener gets state 0 with the session fields. Without a login listener
     * nothing runs at all, including the START_LOGIN clearing done in the two-argument overload.
     */
    public void noticeLoginResult() {
        Logger.d("hgsdk", "noticeLoginResult");
        if (onLoginListener != null) {
            Intent ret = new Intent();

            if (loginResult == null) {
                // 登录过程中取消
                ret.putExtra("state", -1);
                DataAnalyzeUtils.loginUserAccount(applicationContext, "1", "", "0", "0", "cancel");
            } else {
                ret.putExtra("state", 0);
                ret.putExtra("uid", loginResult.getSuid());
                ret.putExtra("token", loginResult.getAccessToken());
                ret.putExtra("userType", loginResult.getLoginType());
                ret.putExtra("firstLogin", loginResult.isFirstLogin());
                DataAnalyzeUtils.loginUserAccount(applicationContext, "1", ThirdChannel.getLoginType(loginResult.getLoginType()), "0", "1", "success");
            }
            noticeLoginResult(onLoginListener, ret);
        }
    }


    /**
     * Failure path: the listener receives only the state, while the message goes only to
     * analytics, with an empty login type.
     */
    public void noticeLoginResultWithoutSuccess(int state, String message) {
        if (onLoginListener != null) {
            Intent ret = new Intent();
            // switch Login fail
            ret.putExtra("state", state);
            DataAnalyzeUtils.loginUserAccount(applicationContext, "1", "", "0", "0", message);
            noticeLoginResult(onLoginListener, ret);
        }
    }


    /**
     * Only when a logout listener is set does this call back and then drop onBindListener, so a
     * pending bind result is not delivered after logout. Without a logout listener, the bind
     * listener is kept.
     */
    public void noticeLogout(int code, String msg) {
        if (logoutListener != null) {
            Intent ret = new Intent();
            ret.putExtra("code", code);
            ret.putExtra("msg", msg);
            logoutListener.onResult(ret);
            if (onBindListener != null){
                onBindListener = null;
            }
        }
    }

    /**
     * 无界面登录结果回调
     */
    public void noticeNoUiResult(int state, String msg) {
        // The state is passed through as given. The session fields, including pwdStatus and
        // krd_data, are added whenever loginResult exists, even for a non-zero state.
        if (onLoginListener != null) {
            Intent ret = new Intent();
            ret.putExtra("state", state);
            ret.putExtra("msg", msg);
            if (loginResult != null) {
                ret.putExtra("uid", loginResult.getSuid());
                ret.putExtra("token", loginResult.getAccessToken());
                ret.putExtra("userType", loginResult.getLoginType());
                ret.putExtra("pwdStatus", loginResult.getPwdStatus());
                ret.putExtra("firstLogin", loginResult.isFirstLogin());
                ret.putExtra("krd_data", loginResult.getLoginJsonString());
                Logger.d("hgsdk", "noticeLoginResult status:" + state + ",loginType:" + loginResult.getLoginType() + ",pwdStatus:" + loginResult.getPwdStatus());
                // Only state 0 saves the login message and refreshes the cached user list.
                if (state == 0) {
                    LoginUtils.saveLoginMessage(applicationContext, loginResult);
                    updateLoginUserCache();
                    // Read before the first-launch check. An empty value means no suid is stored
                    // locally for this game id.
                    String suid = ConfigUtil.getSuid(applicationContext, getInstance().getGameId());
                    if (!getInstance().isShowTouristButton()) {
                        // hgIsFirstLaunch defaults to 0 and is written to 1 after the first
                        // state-0 result here, so this block runs once until that preference is
                        // reset. It is also skipped entirely while the tourist button is shown.
                        int isFirstLaunch = ConfigUtil.readConfigFromSharedPreferences(applicationContext, "hgIsFirstLaunch", 0);
                        Logger.d("hgsdk", "noticeLoginResult isFirstLaunch:" + isFirstLaunch);
                        if (isFirstLaunch == 0) {
                            /*
                             * 非游客登录且本地无游客ID时隐藏游客登录
                             */
                            if (loginResult.getLoginType() != ThirdChannel.TOURIST.getValueInt() && TextUtils.isEmpty(suid)) {
                                Logger.d("hgsdk", "isFirstLaunch if write and set");
                                CommonUtils.setHideTourist();
                            }
                            ConfigUtil.writeConfig2SharedPreferences(applicationContext, "hgIsFirstLaunch", 1);
                        }

                    }
                }
                // Example: state 0 with msg null sends success "1" and extra "1". State -1 with
                // msg "timeout" sends "0" and "timeout".
                String success = state == 0 ? "1" : "0";
                String extra = msg != null ? msg : success;
                DataAnalyzeUtils.loginUserAccount(applicationContext, "1", ThirdChannel.getLoginType(loginResult.getLoginType()), "0", success, extra);
            }
            noticeLoginResult(onLoginListener, ret);
        }
    }

    /**
     * Delegates with payChannelId -1, which ends up in the "code" extra.
     */
    public void noticePayResult(int paysts, String order) {
        noticePayResult(paysts, order, -1);
    }

    /**
     * Does its work only when a pay listener is present: state 0 and the game order number go to
     * it first, then the marketing and analytics reports. The finally block resets the pay
     * frequency limit and drops the listener even if a report throws, so each listener gets at
     * most one success.
     */
    public void noticePaySuccess(String cpOrderNo, double payAmout, String chargeType, String productId, OrderResult orderResult, String siginStr) {
        try {
            if (onPayListener != null) {
                Intent pit = new Intent();
                pit.putExtra("state", 0);
                pit.putExtra("order", cpOrderNo);
                onPayListener.onResult(pit);
                MarketUtils.getInstance().purchaseSuccess(cpOrderNo, payAmout, chargeType);
                DataAnalyzeUtils.cpPayResult(applicationContext, null, null, null, "1", "success");
                DataAnalyzeUtils.reportPayMsg(applicationContext, cpOrderNo, payAmout, chargeType, productId, orderResult, siginStr);
            }
        } finally {
            FreqUtil.reset0(FreqUtil.SimpleFreq.Pay);
            onPayListener = null;
        }
    }

    /**
     * Stores a result only while a bind listener is waiting. Otherwise the call does nothing, and
     * any earlier bindResult stays.
     */
    public void saveBindResult(int state, String msg, int userType) {
        if (onBindListener != null) {
            bindResult = new Intent();
            bindResult.putExtra("state", state);
            bindResult.putExtra("msg", msg);
            bindResult.putExtra("userType", userType);
        }
    }

    /**
     * 通知第三方 绑定接口返回信息
     */
    public void noticeBindResult(int state, String msg, int userType) {
        // Order matters here: the result is stored first, then delivered and cleared by the
        // no-argument overload.
        saveBindResult(state, msg, userType);
        noticeBindResult();
    }

    /**
     * With no stored result, the listener gets state -1, msg null and userType 0. The finally
     * always clears both result and listener, so this is one-shot, and a later call without a new
     * listener does nothing.
     */
    public void noticeBindResult() {
        try {
            if (onBindListener != null) {
                if (bindResult == null) {
                    saveBindResult(-1, null, 0);
                }
                onBindListener.onResult(bindResult);
            }

        } finally {
            bindResult = null;
            onBindListener = null;
        }
    }

    /**
     * 通知第三方 绑定邮箱接口返回信息
     *
     * @param state 状态码
     * @param msg   错误信息
     */
    public void noticeBindEmailResult(int state, String msg) {
        // Also stores the result with userType 21 for a pending bind listener, without delivering
        // it; that listener gets it only on the next noticeBindResult. The email listener is
        // cleared in finally, so it hears at most one result.
        try {
            saveBindResult(state, msg, 21);
            if (onBindEmailListener != null) {
                Intent ret = new Intent();
                ret.putExtra("state", state);
                ret.putExtra("msg", msg);
                ret.putExtra("userType", 21);
                onBindEmailListener.onResult(ret);
            }
        } finally {
            onBindEmailListener = null;
        }
    }

    /**
     * States 1 and 0 carry the text under "order"; every other state carries it under "msg".
     * Example: paysts -2 with "declined" sends msg "declined", and analytics records a failure
     * with that text.
     */
    public void noticePayResult(int paysts, String order, int payChannelId) {
        try {
            if (onPayListener != null) {
                Intent pit = new Intent();
                pit.putExtra("state", paysts);
                pit.putExtra("code", payChannelId);
                if (paysts == 1 || paysts == 0)
                    pit.putExtra("order", order);
                else
                    pit.putExtra("msg", order);
                onPayListener.onResult(pit);
            }
        } finally {
            // The analytics run in finally, so they are recorded even when there is no listener.
            // States other than 0, -1 and -2, including 1, send no pay analytics.
            FreqUtil.reset0(FreqUtil.SimpleFreq.Pay);
            if (paysts == 0) {
                DataAnalyzeUtils.cpPayResult(applicationContext, null, null, null, "1", "success");
            } else if (paysts == -2) {
                DataAnalyzeUtils.cpPayResult(applicationContext, null, null, null, "0", order);
            } else if (paysts == -1) {
                DataAnalyzeUtils.cpPayResult(applicationContext, null, null, null, "0", "cancel");
            }
            // State 1 keeps the pay listener registered for a further call; any other state clears
            // it.
            if (paysts != 1)
                onPayListener = null;
        }
    }

    public void noticeResetResult(int paysts, String msg, OnResultListener onResetListener) {
        // Uses the caller's own listener and stores nothing, so no field changes here.
        if (onResetListener != null) {
            Intent pit = new Intent();
            pit.putExtra("state", paysts);
            pit.putExtra("msg", msg);
            onResetListener.onResult(pit);
        }
    }

    /**
     * Always removes the START_LOGIN record and resets the login frequency limit, even when the
     * listener or Intent is null. The login notice methods in this class all finish through here.
     */
    public void noticeLoginResult(OnResultListener onLoginListener, Intent pit) {
        if (onLoginListener != null && pit != null) {
            onLoginListener.onResult(pit);
        }
        ActionRecord.getInstance().removeAction(ActionName.START_LOGIN);
        FreqUtil.reset0(FreqUtil.SimpleFreq.Login);
    }

    /**
     * 初始化开始
     */
    public Global resetForStartLogin(Context act, OnResultListener onLoginListener) {
        // Clearing loginResult first makes isLogin false, and a later noticeLoginResult reports a
        // cancel unless a new result is set. Because the value is null, setLoginResult sends no
        // analytics.
        this.setLoginResult(null);
        this.setApplicationContext(act);
        this.setOnLoginListener(onLoginListener);
        return this;
    }

    public boolean isLoginClose() {
        // Reads and lowers the flag in one atomic step, so a second call returns false until
        // setIsLoginClose runs again.
        return mLoginClose.getAndSet(false);
    }

    public void setIsLoginClose() {
        // compareAndSet leaves the flag true if it is already raised.
        mLoginClose.compareAndSet(false, true);
    }

    public boolean isLogin() {
        return this.loginResult != null;
    }

    public boolean isEnableUnbind() {
        return enableUnbind;
    }

    public Global setEnableUnbind(boolean enableUnbind) {
        this.enableUnbind = enableUnbind;
        return this;
    }

    @Deprecated
    public void loginOut(Activity context) {
        // Same steps as logout below.
        if (this.loginResult != null) {
            String key = "hg.account.type." + this.loginResult.getLoginType();
            ConfigUtil.writeConfig2SharedPreferences(context.getApplication(), key, null);
        }
        this.loginResult = null;
        this.cpUserInfo = null;
        ConstantUtils.hasInvokeSdkLogout = true;
    }


    /**
     * Clears the stored account-type preference for the current login type before dropping the
     * session; for example, type 3 clears key hg.account.type.3. It then drops the player info and
     * marks that the SDK logout ran. ourLoginResult, roleInfoResult and the listeners are kept.
     * While logged in, context must be non-null, because getApplication is called on it.
     */
    public void logout(Activity context) {
        if (this.loginResult != null) {
            String key = "hg.account.type." + this.loginResult.getLoginType();
            ConfigUtil.writeConfig2SharedPreferences(context.getApplication(), key, null);
        }
        this.loginResult = null;
        this.cpUserInfo = null;
        ConstantUtils.hasInvokeSdkLogout = true;
    }


    public void saveRoleInfo(Context context, RoleInfo roleInfo) {
        // Nothing is written for a null role or a role with an empty roleId; that case is only
        // logged.
        if (roleInfo != null && !TextUtils.isEmpty(roleInfo.getRoleId())) {
            DeepSpUtils.saveDeepRoleInfo(context, roleInfo);
        } else {
            Logger.d("roleInfo is null or roleId is null");
        }
    }


    public List<RoleInfo> getRoleInfoList(Context context) {
        // getRoleInfoResult relies on this list's last entry as the fallback role.
        return DeepSpUtils.getAllDeepRoleInfo(context);
    }

    /**
     * Without this listener, noticeLogout does nothing at all, and onBindListener is kept as well.
     */
    public void setLogoutListener(OnResultListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * 用新的登录结果中非空的字段更新当前登录结果
     */
    public void updateLoginResult(LoginResult newResult, String extra) {
        // Merges into the existing loginResult, which has to be non-null whenever newResult is.
        // Login type is always copied; strings only when non-empty, payBind only when non-zero,
        // thirdLoginRet only when non-null, so empty fields in newResult never wipe values. extra
        // comes from the argument, not from newResult.
        if (newResult != null) {
            loginResult.setLoginType(newResult.getLoginType());
            if (!TextUtils.isEmpty(newResult.getUid())) {
                loginResult.setUid(newResult.getUid());
            }
            if (!TextUtils.isEmpty(newResult.getSuid())) {
                loginResult.setSuid(newResult.getSuid());
            }
            if (!TextUtils.isEmpty(newResult.getcUid())) {
                loginResult.setcUid(newResult.getcUid());
            }
            if (newResult.getPayBind() != 0) {
                loginResult.setPayBind(newResult.getPayBind());
            }
            if (newResult.getThirdLoginRet() != null) {
                loginResult.setThirdLoginRet(newResult.getThirdLoginRet());
            }
            if (!TextUtils.isEmpty(newResult.getNickName())) {
                loginResult.setNickName(newResult.getNickName());
            }
            if (!TextUtils.isEmpty(newResult.getUsername())) {
                loginResult.setUsername(newResult.getUsername());
            }
            if (!TextUtils.isEmpty(newResult.getPassWord())) {
                loginResult.setPassWord(newResult.getPassWord());
            }
            if (!TextUtils.isEmpty(extra)) {
                loginResult.setExtra(extra);
            }
            if (!TextUtils.isEmpty(newResult.getRefundFixOrderPageUrl())) {
                loginResult.setRefundFixOrderPageUrl(newResult.getRefundFixOrderPageUrl());
            }
            if (!TextUtils.isEmpty(newResult.getEmailToken())) {
                loginResult.emailToken = newResult.getEmailToken();
            }
        }
    }

    /**
     * 使用登录结果更新缓存中的用户信息
     */
    public void updateLoginUserCache() {
        // Builds the cached record from the session. The display name is the nickname, or the
        // username when the nickname is empty. The third-party token and openid are set only when
        // a third login result exists.
        if (loginResult != null) {
            SdkUser sdkUser = new SdkUser();

            sdkUser.sdkUserId = loginResult.getSuid();
            sdkUser.cUid = loginResult.getcUid();
            sdkUser.accessToken = loginResult.getAccessToken();
            sdkUser.loginType = loginResult.getLoginType();
            sdkUser.loginName = TextUtils.isEmpty(loginResult.getNickName()) ? loginResult.getUsername() : loginResult.getNickName();
            sdkUser.password = loginResult.getPassWord();
            sdkUser.emailToken = loginResult.getEmailToken();
            if (loginResult.getThirdLoginRet() != null) {
                sdkUser.thirdToken = loginResult.getThirdLoginRet().getAccessToken();
                sdkUser.openid = loginResult.getThirdLoginRet().getOpenId();
            }
            sdkUser.extra = loginResult.getExtra();

            updateSdkUserCache(sdkUser);
        }
    }

    /**
     * 更新缓存中邮箱登录账号的登录名，并更新当前登录结果的昵称和用户名
     */
    public void updateNewEmail(Context context, String oldLoginName, String newLoginName, String nickName) {
        // Renames an email account in the history list. Any entry already named newLoginName is
        // removed. The entry with the old name, the current suid and email login type is renamed
        // and flagged latest; other entries keep their latest flags. Everything sits inside a
        // Throwable catch, so a failure is only logged and the caller sees no error.
        try {
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                // A null nickName keeps the current nickname.
                if (nickName != null) {
                    //更新全局登录结果
                    loginResult.setNickName(nickName);
                }
                //覆盖登录缓存数据
                ArrayList<SdkUser> sdkUsers = CommonUtils.getHistoryUserList(Global.getInstance().getApplicationContext());
                if (sdkUsers == null) {
                    sdkUsers = new ArrayList<>();
                }
                Iterator<SdkUser> iterator = sdkUsers.iterator();
                while (iterator.hasNext()) {
                    SdkUser sdkUser = iterator.next();
                    // The newLoginName test runs first. If old and new names are equal, the
                    // matching entry is removed rather than renamed.
                    if (newLoginName.equals(sdkUser.loginName)) {
                        //已有使用新登录名的账号，删除
                        iterator.remove();
                    } else if (oldLoginName.equals(sdkUser.loginName)
                            && loginResult.getSuid().equals(sdkUser.sdkUserId)
                            && sdkUser.loginType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                        //只有缓存中登录方式为邮箱，且缓存中登录名称与修改前的登录名称相等才会修改
                        sdkUser.loginName = newLoginName;
                        sdkUser.isLatestLoginUser = true;
                    }
                }
                //更新完本地账号列表，保存到磁盘中
                CacheUtils.get(context).put(ConstantUtils.LOGIN_SWITCH_KEY, sdkUsers);
                // The username and stored display name change only when the current session is
                // itself an email login.
                if (loginResult.getLoginType() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                    loginResult.setUsername(newLoginName);
                    ConfigUtil.saveThirdDisplayName(context, loginResult.getSuid(), newLoginName);
                }
            }
        } catch (Throwable e) {
            Logger.e("updateNewEmail error: ", e.getMessage());
        }
    }


    public void updateEmailPassWord(Context context, String loginName, String password) {
        // Sets the password on every cached entry whose loginName equals loginName, whatever its
        // login type, then writes the list back. A null list means nothing is written.
        ArrayList<SdkUser> sdkUsers = CommonUtils.getHistoryUserList(context.getApplicationContext());
        if (sdkUsers != null) {
            for (int i = 0; i < sdkUsers.size(); i++) {
                SdkUser sdkUser = sdkUsers.get(i);
                if (!TextUtils.isEmpty(sdkUser.loginName) && sdkUser.loginName.equals(loginName)) {
                    sdkUser.password = password;
                }
                sdkUsers.set(i, sdkUser);
            }
            CacheUtils.get(context.getApplicationContext()).put(ConstantUtils.LOGIN_SWITCH_KEY, sdkUsers);
        }
    }

    /**
     * 更新用户账户缓存
     */
    public void updateSdkUserCache(SdkUser sdkUser) {
        // Keeps the history list unique per user. An entry matches when its sdkUserId equals the
        // new one, or when both cUid values are non-empty and equal. Matches are removed, the
        // other entries lose the latest flag, and the new record is appended as latest with the
        // current time. Example: [A(suid 1), B(suid 2, cUid x)] with new suid 3, cUid x gives [A,
        // new].
        try {
            Logger.d("hgsdk", "updateSdkUserCache suid:" + sdkUser.sdkUserId);
            //读取用户列表,没有就创一个
            ArrayList<SdkUser> sdkUsers = CommonUtils.getHistoryUserList(Global.getInstance().getApplicationContext());
            if (sdkUsers == null) {
                sdkUsers = new ArrayList<>();
            }
            //如果存在该用户则覆盖，不存在则添加
            int size = sdkUsers.size();
            // Marks indexes for removal, so the list is not changed while the first loop walks it.
            int[] isExist = new int[size];

            for (int i = 0; i < sdkUsers.size(); i++) {
                if (!sdkUsers.get(i).sdkUserId.equals(sdkUser.sdkUserId) &&
                        !(!TextUtils.isEmpty(sdkUser.cUid) && !TextUtils.isEmpty(sdkUsers.get(i).cUid) &&
                                sdkUsers.get(i).cUid.equals(sdkUser.cUid))) {
                    sdkUsers.get(i).isLatestLoginUser = false;
                    continue;
                }
                Logger.i("this user is exist, so update this user info.");
                isExist[i] = 1;
            }
            //删除旧数据
            for (int i = size - 1; i >= 0; i--) {
                if (isExist[i] == 1) {
                    sdkUsers.remove(i);
                }
            }
            Logger.i("this user is add to list.");
            sdkUser.isLatestLoginUser = true;
            sdkUser.lastLoginTime = System.currentTimeMillis();
            sdkUsers.add(sdkUser);
            //更新完本地账号列表，保存到磁盘中
            CacheUtils.get(Global.getInstance().getApplicationContext()).put(ConstantUtils.LOGIN_SWITCH_KEY, sdkUsers);

            // The display name is saved only when the record has a login name.
            if (!TextUtils.isEmpty(sdkUser.loginName)) {
                ConfigUtil.saveThirdDisplayName(getApplicationContext(), sdkUser.sdkUserId, sdkUser.loginName);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the list can be left unsaved without the
            // caller knowing.
            e.printStackTrace();
            ErrorUtils.printExceptionInfo(e);
        }
    }


    public void notifyResult(OnResultListener onLoginListener, int paysts, int messageId) {
        // Resolves messageId through ResUtils to a string resource and reports that text.
        // applicationContext has to be set first.
        int id = ResUtils.id(applicationContext, messageId);
        notifyResult(onLoginListener, paysts, applicationContext.getString(id));
    }

    public void notifyResult(OnResultListener onLoginListener, int paysts, String msg) {
        // Sends the state and message, then finishes through noticeLoginResult, which clears
        // START_LOGIN and the login limit even when the listener is null.
        Intent pit = new Intent();
        pit.putExtra("state", paysts);
        pit.putExtra("msg", msg);
        noticeLoginResult(onLoginListener, pit);
    }

    public com.ralsatec.global.third.domain.LoginResult getUnRegLoginResult() {
        return unRegLoginResult;
    }

    public Global setUnRegLoginResult(com.ralsatec.global.third.domain.LoginResult unRegLoginResult) {
        this.unRegLoginResult = unRegLoginResult;
        return this;
    }

}
