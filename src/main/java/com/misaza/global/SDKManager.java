/*
 * Exposes account, login, binding, payment, sharing, analytics and Activity-callback entry points
 * as static methods that hand their arguments to the static SDKManager in com.ralsatec.global.
 * Most methods are one call with the same name and argument list, so results, callbacks and errors
 * come from the delegate. Three places differ: getConfig copies the delegate's configuration into
 * one shared Config object, both getSkuDetailsList overloads wrap the caller's listener in an
 * ISkuDetailsListenerCompat adapter, and startLoginWithAccount goes to the delegate's
 * startLoginWithSuid. The facade imposes no call order of its own; each call reaches the delegate
 * exactly when the caller makes it.
 */
package com.misaza.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.misaza.global.domain.RoleInfo;
import com.misaza.global.listener.IBridgeListener;
import com.misaza.global.listener.IDataEventListener;
import com.misaza.global.listener.IPermissionsPromptListener;
import com.misaza.global.listener.IProtocolListener;
import com.misaza.global.listener.ISkuDetailsListener;
import com.misaza.global.listener.ISkuDetailsListenerCompat;
import com.misaza.global.listener.IStatusListener;
import com.misaza.global.listener.LoginDlgShowListener;
import com.ralsatec.global.listener.IResultListener;

import java.util.List;
import java.util.Map;

/**
 * Facade that forwards each call with the same arguments to com.ralsatec.global.SDKManager. It
 * holds no state except the config snapshot used by getConfig(). Threading, null handling and
 * callback delivery all come from the delegate.
 */
public final class SDKManager {


    /**
     * The single Config instance that getConfig hands out. Each getConfig call writes into this
     * same object and returns it, so all callers share one reference. A value a caller sets on it
     * is replaced by the delegate's value on the next getConfig call, for each field that method
     * copies. The field is never reassigned, and until getConfig first runs it holds whatever the
     * Config constructor set.
     */
    private static final Config config = new Config();

    /**
     * The facade neither waits for the payment result nor inspects orderInfo; the order goes to
     * the delegate exactly as the caller built it, and any outcome arrives through the listener
     * the delegate calls.
     */
    public static void startPay(Activity activity, OrderInfo orderInfo, OnResultListener l) {
        com.ralsatec.global.SDKManager.startPay(activity, orderInfo, l);
    }

    public static void queryTicket(Activity activity) {
        com.ralsatec.global.SDKManager.queryTicket(activity);
    }

    /**
     * Takes a Context and a listener, while accountCancellation further down takes an Activity and
     * no listener. The two go to different delegate methods.
     */
    public static void accountUnCancellation(Context context, OnResultListener l) {
        com.ralsatec.global.SDKManager.accountUnCancellation(context, l);
    }

    /**
     * The photo, link and video share methods each report through an FBShareListener. openTWShare
     * below takes no listener, so its callers get no result callback from this facade.
     */
    public static void openFBSharePhoto(Activity activity, Bitmap bimap, FBShareListener Listener) {
        com.ralsatec.global.SDKManager.openFBSharePhoto(activity, bimap, Listener);
    }


    public static void openFBShareLink(Activity activity, String title, String content, String url, String imgURL, FBShareListener Listener) {
        com.ralsatec.global.SDKManager.openFBShareLink(activity, title, content, url, imgURL, Listener);
    }


    public static void openFBShareVideo(Activity activity, Uri videoFileUri, FBShareListener Listener) {
        com.ralsatec.global.SDKManager.openFBShareVideo(activity, videoFileUri, Listener);
    }


    public static void openTWShare(Activity activity, String url, Bitmap bitmap) {
        com.ralsatec.global.SDKManager.openTWShare(activity, url, bitmap);
    }

    /**
     * Inside this method the name config means the parameter, which shadows the static snapshot
     * field. The caller's Config goes straight to the delegate and the static field is left
     * untouched; the snapshot reflects the delegate only after getConfig is called.
     */
    public static void init(Activity activity, Config config) {
        com.ralsatec.global.SDKManager.init(activity, config);
    }

    public static void initAGConnect(Context context) {
        com.ralsatec.global.SDKManager.initAGConnect(context);
    }

    /**
     * Reads the delegate directly without touching the shared snapshot, although getConfig also
     * copies a projectId into it.
     */
    public static String getProjectId() {
        return com.ralsatec.global.SDKManager.getProjectId();
    }

    public static void getProtocolInfo(Context context, final IProtocolListener listener) {
        com.ralsatec.global.SDKManager.getProtocolInfo(context, listener);
    }

    /**
     * None of the four version getters caches anything here; each call asks the delegate again and
     * returns its value unchanged.
     */
    public static int getVersionCode() {
        return com.ralsatec.global.SDKManager.getVersionCode();
    }

    public static String getVersionName() {
        return com.ralsatec.global.SDKManager.getVersionName();
    }

    public static String getVersionDate() {
        return com.ralsatec.global.SDKManager.getVersionDate();
    }

    public static String getVersionDesc() {
        return com.ralsatec.global.SDKManager.getVersionDesc();
    }

    /**
     * The boolean comes from the delegate and is returned as is. The capitalised name matches the
     * delegate's method.
     */
    public static boolean ShowProtocolDialog(Activity activity, String url) {
        return com.ralsatec.global.SDKManager.ShowProtocolDialog(activity, url);
    }

    public static String getPrivacyAgreement() {
        return com.ralsatec.global.SDKManager.getPrivacyAgreement();
    }

    public static String getUserAgreement() {
        return com.ralsatec.global.SDKManager.getUserAgreement();
    }

    public static String getGameManagementAgreement() {
        return com.ralsatec.global.SDKManager.getGameManagementAgreement();
    }

    /**
     * This initialiser and the two after it each take a Context and one string and forward both.
     * Nothing here checks the string for null or empty, so such values reach the delegate as
     * given.
     */
    public static void initOppoSdk(final Context context, final String googleProductKey) {
        com.ralsatec.global.SDKManager.initOppoSdk(context, googleProductKey);
    }

    public static void initVivoSdk(final Context context, String appid) {
        com.ralsatec.global.SDKManager.initVivoSdk(context, appid);
    }

    public static void initMtsSdk(Context context, String ProductKey) {
        com.ralsatec.global.SDKManager.initMtsSdk(context, ProductKey);
    }

    /**
     * Reports through IStatusListener rather than OnResultListener, as do sendNewCode,
     * emailResetPWD and sendCode. Callers must supply the listener type that each method's
     * signature asks for.
     */
    public static void setSuidPassword(Activity activity, final IStatusListener listener) {

        com.ralsatec.global.SDKManager.setSuidPassword(activity, listener);
    }

    /**
     * All nine arguments are forwarded in the order shown, and eight of them are strings.
     * roleLevel and vipLevel are strings too, so a caller holding numeric levels converts them
     * first. Swapped string arguments still compile, so the position of each value matters.
     */
    public static void reportAccountInfo(Activity activity, String userId, String suid, String roleId, String roleName, String roleLevel, String serverId, String serverName, String vipLevel) {
        com.ralsatec.global.SDKManager.reportAccountInfo(activity, userId, suid, roleId, roleName, roleLevel, serverId, serverName, vipLevel);
    }

    public static void showKfView(Activity activity) {
        com.ralsatec.global.SDKManager.showKfView(activity);
    }

    /**
     * The four tweet-sharing methods differ only in content: image plus text, text alone, image to
     * friends and text to friends. The image is given as a path string, not as a Bitmap like the
     * other share methods take.
     */
    public static void shareImage2Tweets(Activity activity, String shareText, String imgPath) {
        com.ralsatec.global.SDKManager.shareImage2Tweets(activity, shareText, imgPath);
    }

    public static void shareText2Tweets(Activity activity, String shareText) {
        com.ralsatec.global.SDKManager.shareText2Tweets(activity, shareText);
    }

    public static void shareImage2TwitterFriends(Activity activity, String imgPath) {
        com.ralsatec.global.SDKManager.shareImage2TwitterFriends(activity, imgPath);
    }

    public static void shareText2TwitterFriends(Activity activity, String shareText) {
        com.ralsatec.global.SDKManager.shareText2TwitterFriends(activity, shareText);
    }

    /**
     * Returns the delegate's answer directly; nothing here caches it.
     */
    public static boolean checkCacheAccount(Activity activity) {
        return com.ralsatec.global.SDKManager.checkCacheAccount(activity);
    }

    /**
     * 设置游戏Logo
     *
     * @param logoName 图片名字
     */
    public static void setLogoWithName(String logoName) {
        // Only the name string is passed; the facade does no lookup of its own.
        com.ralsatec.global.SDKManager.setLogoWithName(logoName);
    }

    /**
     * Takes an Activity along with the listener, while setLogoutListener, setAccountDeleteListener
     * and setPreTokenListener take the listener alone.
     */
    public static void setLoginListener(Activity activity, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.setLoginListener(activity, onResultListener);
    }

    public static void setRoleInfo(Activity activity, RoleInfo roleInfo) {
        com.ralsatec.global.SDKManager.setRoleInfo(activity, roleInfo);
    }

    public static void showRegister(Activity activity, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.showRegister(activity, onResultListener);
    }

    public static void setLogoutListener(OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.setLogoutListener(onResultListener);
    }

    public static void registerAccount(Activity activity, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.registerAccount(activity, onResultListener);
    }

    public static void quickLogin(Activity activity, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.quickLogin(activity, onResultListener);
    }

    /**
     * validateType is forwarded unchanged with no range check here; the same holds for sendCode
     * and emailResetPWD.
     */
    public static void sendNewCode(Activity activity, String suid, String checkCode, String email, int validateType, final IStatusListener listener) {
        com.ralsatec.global.SDKManager.sendNewCode(activity, suid, checkCode, email, validateType, listener);

    }

    public static void setLoginDlgShowListener(LoginDlgShowListener loginDlgShowListener) {
        com.ralsatec.global.SDKManager.setLoginDlgShowListener(loginDlgShowListener);
    }

    /**
     * The flag is read from the delegate on each call.
     */
    public static boolean isEnableUnbind() {
        return com.ralsatec.global.SDKManager.isEnableUnbind();
    }

    public static void accountPasswordLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.accountPasswordLogin(activity, listener);
    }

    /**
     * Gives exactly the delegate call that startLoginWithSuid makes with the same arguments. The
     * account string lands in the delegate's suid parameter, so whatever the delegate checks on a
     * suid is checked on the account.
     */
    public static void startLoginWithAccount(Activity activity, String account, String password, OnResultListener listener) {
        // 账号密码登录复用 suid 登录接口
        com.ralsatec.global.SDKManager.startLoginWithSuid(activity, account, password, listener);
    }

    public static void startLoginWithSuid(Activity activity, String suid, String password, OnResultListener listener) {
        com.ralsatec.global.SDKManager.startLoginWithSuid(activity, suid, password, listener);
    }

    /** @noinspection unused*/
    public static void suidLogin(Activity activity, OnResultListener listener) {
        // Unlike startLoginWithSuid, this variant passes no credentials, only the activity and the
        // listener.
        com.ralsatec.global.SDKManager.suidLogin(activity, listener);
    }

    /**
     * 开始游戏
     */
    public static void startLogin(Activity context, OnResultListener onResultListener) {
        // Forwards to the delegate overload that has no index argument.
        com.ralsatec.global.SDKManager.startLogin(context, onResultListener);
    }

    /**
     * 开始游戏
     */
    public static void startLogin(Activity context, int index, OnResultListener onResultListener) {
        // The index is forwarded as an int with no meaning or range check given here. Its valid
        // values are whatever the delegate accepts, as for switchAccount with an index.
        com.ralsatec.global.SDKManager.startLogin(context, index, onResultListener);
    }

    /**
     * 开始绑定
     */
    public static void startBind(Activity activity, int dialogSendType, OnResultListener onResultListener) {
        // One of three startBind overloads. Each goes to the delegate overload with the same
        // parameter list, so the overload the caller picks chooses the delegate's.
        com.ralsatec.global.SDKManager.startBind(activity, dialogSendType, onResultListener);
    }

    /**
     * 注销操作
     */
    public static void logout(Activity activity) {
        // loginOut further down is a separate, deprecated entry point that calls the delegate's
        // loginOut. This method does not call it, nor does that one call this.
        com.ralsatec.global.SDKManager.logout(activity);
    }

    /**
     * 绑定到bind
     *
     * @param context Activity类型的Context
     */
    public static void startBind(Activity context) {
        // No listener is passed, so a bind started here sends no result back through this facade.
        com.ralsatec.global.SDKManager.startBind(context);
    }

    public static void startBind(Activity context, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.startBind(context, onResultListener);
    }

    /**
     * config
     *
     * @return config
     */
    public static Config getConfig() {
        // A null Config from the delegate, or a null third-party map further down, throws
        // NullPointerException in this method before anything is returned.
        com.ralsatec.global.Config ultraConfig = com.ralsatec.global.SDKManager.getConfig();
        // Only these ten values are copied, one setter each. Every call overwrites them with the
        // delegate's current values.
        config.setCdnAddress(ultraConfig.getCdnAddress());
        config.setCpUid(ultraConfig.getCpUid());
        config.setDirectAddress(ultraConfig.getDirectAddress());
        config.setGameId(ultraConfig.getGameId());
        config.setLog(ultraConfig.isLog());
        config.setProductCode(ultraConfig.getProductCode());
        config.setProductKey(ultraConfig.getProductKey());
        config.setUrlServer(ultraConfig.getUrlServer());
        config.setSilentLogin(ultraConfig.isSilentLogin());
        config.setProjectId(ultraConfig.getProjectId());
        // The third-party map is merged entry by entry through putThirdExtra. This loop removes
        // nothing first, so keys put by an earlier getConfig call are not cleared here, even if
        // the delegate's map no longer has them. An empty map leaves the extras as they were.
        for (Map.Entry<String, Object> item : ultraConfig.getThirdConfig().entrySet()) {
            config.putThirdExtra(item.getKey(), item.getValue());
        }
        // Returns the shared field itself, not a copy.
        return config;
    }

    /**
     * 设置账号删除通知
     *
     * @param onResultListener 账号删除通知
     */
    public static void setAccountDeleteListener(OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.setAccountDeleteListener(onResultListener);
    }

    public static void setAccountPassword(Activity activity, String password, OnResultListener onResultListener) {
        // The password string goes to the delegate unchanged; nothing here checks its length or
        // content.
        com.ralsatec.global.SDKManager.setAccountPassword(activity, password, onResultListener);
    }

    public static void setPreTokenListener(OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.setPreTokenListener(onResultListener);
    }

    /**
     * 开始支付接口
     *
     * @param activity    当前Activity窗口
     * @param paramBundle 由游戏客户端传入支付参数
     */
    public static void startXsollaPay(Activity activity, Bundle paramBundle, boolean isShowWaiting) {
        // isShowWaiting, which the comment above does not list, is forwarded unchanged with the
        // Bundle. The facade reads no keys from the Bundle.
        com.ralsatec.global.SDKManager.startXsollaPay(activity, paramBundle, isShowWaiting);
    }

    /**
     * 日志上传
     *
     * @param activity
     */
    public static void uploadIssues(Activity activity) {
        com.ralsatec.global.SDKManager.uploadIssues(activity);
    }

    /**
     * 显示设置
     */
    public static void showSettingPrompt(Activity activity) {
        com.ralsatec.global.SDKManager.showSettingPrompt(activity);
    }

    /**
     * 用户历史登陆账号数据
     *
     * @param activity
     */
    public static void startCacheLogin(Activity activity, OnResultListener listener) {
        // The saved account data lives in the delegate; the facade keeps no account list of its
        // own.
        com.ralsatec.global.SDKManager.startCacheLogin(activity, listener);
    }

    /**
     * 切换账号
     */
    @Deprecated
    public static void switchAccount(Activity activity) {
        // This deprecated overload has no listener, so no result reaches the caller through it.
        // The overload below with a listener, and the one with an index further down, each forward
        // to the matching delegate overload.
        com.ralsatec.global.SDKManager.switchAccount(activity);
    }

    public static void switchAccount(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.switchAccount(activity, listener);
    }

    /**
     * 切换账号并展示界面
     *
     * @param activity
     * @param onResultListener
     */
    @Deprecated
    public static void switchAccountWithUI(Activity activity, OnResultListener onResultListener) {
        // Deprecated, but it still forwards exactly as before, so existing callers keep the same
        // behaviour.
        com.ralsatec.global.SDKManager.switchAccountWithUI(activity, onResultListener);
    }

    /**
     * 设置帐号密码
     *
     * @param activity
     */
    @Deprecated
    public static void setPasswordWithUI(Activity activity) {
        com.ralsatec.global.SDKManager.setPasswordWithUI(activity);
    }

    /**
     * Needs an Activity, whereas the advertising-ID getters further down accept any Context.
     */
    public static String getDeviceID(Activity activity) {
        return com.ralsatec.global.SDKManager.getDeviceID(activity);
    }

    /**
     * 绑定Facebook
     *
     * @param activity
     * @param listener
     */
    public static void bindFacebook(Activity activity, OnResultListener listener) {
        // Each named bind method takes the same Activity and OnResultListener pair.
        // bindWithThirdChannel further down picks the service by an int channel instead.
        com.ralsatec.global.SDKManager.bindFacebook(activity, listener);
    }

    /**
     * 绑定Google
     *
     * @param activity
     * @param listener
     */
    public static void bindGoogle(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.bindGoogle(activity, listener);
    }

    /**
     * 绑定Line
     *
     * @param activity
     * @param listener
     */
    public static void bindLine(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.bindLine(activity, listener);
    }

    public static void bindTwitter(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.bindTwitter(activity, listener);
    }

    /**
     * oldEmail, newEmail and passWord are all strings, so a wrong order still compiles and reaches
     * the delegate as given.
     */
    public static void changeBindEmail(Activity activity, String oldEmail, String newEmail, String passWord, OnResultListener listener) {
        com.ralsatec.global.SDKManager.changeBindEmail(activity, oldEmail, newEmail, passWord, listener);
    }

    /**
     * 获取绑定状态
     *
     * @param activity
     * @param listener
     */
    public static void getBindState(Activity activity, OnResultListener listener) {
        // checkBindStatus further down is a different delegate call with the same Activity and
        // listener shape. The facade does not tie the two together.
        com.ralsatec.global.SDKManager.getBindState(activity, listener);
    }

    /**
     * Line 分享
     *
     * @param activity
     * @param bitmap
     * @param listener
     */
    public static void lineShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        // Reports through IPermissionsPromptListener, as twitterShare and requestSharePermission
        // do, not through an OnResultListener.
        com.ralsatec.global.SDKManager.lineShare(activity, bitmap, listener);
    }

    /**
     * 游戏分析入口
     *
     * @param context
     * @param eventName
     */
    public static void startAnalyze(Context context, String eventName) {
        // Goes to a different delegate method from track, even though both take a Context and an
        // event name.
        com.ralsatec.global.SDKManager.startAnalyze(context, eventName);
    }

    /**
     * 埋点
     *
     * @param context
     * @param eventName
     */
    public static void track(Context context, String eventName) {
        com.ralsatec.global.SDKManager.track(context, eventName);
    }

    /**
     * The three-argument overload adds a string value; the facade does not parse or check it.
     */
    public static void track(Context context, String eventName, String eventValue) {
        com.ralsatec.global.SDKManager.track(context, eventName, eventValue);
    }

    public static void setDataEventListener(IDataEventListener dataEventListener) {
        com.ralsatec.global.SDKManager.setDataEventListener(dataEventListener);
    }

    /**
     * The four email login methods differ only in which credentials they pass: password plus code,
     * password alone, code alone, and code with password setting. All of them are positional
     * strings.
     */
    public static void emailLoginWithPWDSecurity(Activity activity, String email, String passwd, String validateCode, final OnResultListener listener) {
        com.ralsatec.global.SDKManager.emailLoginWithPWDSecurity(activity, email, passwd, validateCode, listener);
    }

    public static void emailLoginWithPWD(Activity activity, String email, String passwd, OnResultListener listener) {
        com.ralsatec.global.SDKManager.emailLoginWithPWD(activity, email, passwd, listener);
    }

    public static void emailLoginWithCode(Activity activity, String email, String validateCode, final OnResultListener listener) {
        com.ralsatec.global.SDKManager.emailLoginWithCode(activity, email, validateCode, listener);
    }

    public static void emailLoginWithCodeSupportSetPassword(Activity activity, String email, String validateCode, final OnResultListener listener) {
        com.ralsatec.global.SDKManager.emailLoginWithCodeSupportSetPassword(activity, email, validateCode, listener);
    }

    public static void emailVerify(Activity activity, String email, String validateCode, OnResultListener listener) {
        com.ralsatec.global.SDKManager.emailVerify(activity, email, validateCode, listener);
    }

    /**
     * suid comes before email here, and validateType is forwarded without a check.
     */
    public static void emailResetPWD(Activity activity, String suid, String email, String password, int validateType, IStatusListener listener) {
        com.ralsatec.global.SDKManager.emailResetPWD(activity, suid, email, password, validateType, listener);
    }

    public static void sendCode(Activity activity, String email, int validateType, final IStatusListener listener) {
        com.ralsatec.global.SDKManager.sendCode(activity, email, validateType, listener);
    }

    /**
     * Needs a suid, unlike unBindWithEmail below, which takes only the email and the code.
     */
    public static void bindWithEmail(Activity activity,
                                     String suid,
                                     String email,
                                     String validateCode,
                                     final OnResultListener listener) {
        com.ralsatec.global.SDKManager.bindWithEmail(activity, suid, email, validateCode, listener);
    }

    public static void unBindWithEmail(Activity activity, String email, String validateCode, final OnResultListener listener) {
        com.ralsatec.global.SDKManager.unBindWithEmail(activity, email, validateCode, listener);
    }

    public static void checkBindStatus(Activity activity, final OnResultListener listener) {
        com.ralsatec.global.SDKManager.checkBindStatus(activity, listener);
    }

    /**
     * This accepts the facade's own IResultListener type, whereas getGAIDNew and getAppSetId take
     * com.ralsatec.global.listener.IResultListener. Callers must pick the matching listener type
     * for each method.
     */
    public static void getGAID(Context context, final com.misaza.global.listener.IResultListener listener) {
        com.ralsatec.global.SDKManager.getGAID(context, listener);
    }

    public static void startEmailBind(Activity activity, OnResultListener onResultListener) {
        com.ralsatec.global.SDKManager.startEmailBind(activity, onResultListener);
    }

    /**
     * Still forwards to the delegate's listener setter even though it is deprecated.
     */
    @Deprecated
    public static void setAccountCancellationListener(OnResultListener listener) {
        com.ralsatec.global.SDKManager.setAccountCancellationListener(listener);
    }

    /**
     * Starts cancellation with no listener; results go to whatever listener the caller registered
     * before, if the delegate uses one.
     */
    public static void accountCancellation(Activity activity) {
        com.ralsatec.global.SDKManager.accountCancellation(activity);
    }

    /**
     * shareType and the Bitmap pass through unchanged; the facade chooses no behaviour from
     * shareType.
     */
    public static void requestSharePermission(Activity activity, Bitmap bitmapStream, int shareType, IPermissionsPromptListener permissionCallback) {
        com.ralsatec.global.SDKManager.requestSharePermission(activity, bitmapStream, shareType, permissionCallback);
    }

    public static void lineLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.lineLogin(activity, listener);
    }

    public static void twitterLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.twitterLogin(activity, listener);
    }

    public static void twitterShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        com.ralsatec.global.SDKManager.twitterShare(activity, bitmap, listener);
    }

    /**
     * The generic types fix the callback shape: Void as the input type and a String array as the
     * result. No null check is done on the listener here.
     */
    public static void getGAIDLocal(Context context, IBridgeListener<Void, String[]> listener) {
        com.ralsatec.global.SDKManager.getGAIDLocal(context, listener);
    }

    /**
     * This listener is the delegate's IResultListener, not
     * com.misaza.global.listener.IResultListener.
     */
    public static void getGAIDNew(Context context, IResultListener listener) {
        com.ralsatec.global.SDKManager.getGAIDNew(context, listener);
    }

    /**
     * Has the same IBridgeListener shape as getGAIDLocal, so one listener implementation type fits
     * both.
     */
    public static void getAppSetIdLocal(Context context, IBridgeListener<Void, String[]> listener) {
        com.ralsatec.global.SDKManager.getAppSetIdLocal(context, listener);
    }

    /**
     * Like getGAIDNew, this takes the delegate's imported IResultListener type, not the one in
     * this package.
     */
    public static void getAppSetId(Context context, IResultListener listener) {
        com.ralsatec.global.SDKManager.getAppSetId(context, listener);
    }

    /**
     * onPause and onResume are this facade's route for the host Activity's lifecycle events. They
     * forward the Activity with no other state.
     */
    public static void onPause(Activity activity) {
        com.ralsatec.global.SDKManager.onPause(activity);
    }

    public static void onResume(Activity activity) {
        com.ralsatec.global.SDKManager.onResume(activity);
    }

    /**
     * requestCode, resultCode and data go through unchanged, including a null Intent when Android
     * delivers one. This method does not also call onFBActivityResult, so a host that needs both
     * calls both.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        com.ralsatec.global.SDKManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Accepts a Context rather than an Activity, unlike onActivityResult.
     */
    public static void onFBActivityResult(Context act, int requestCode, int resultCode, Intent data) {
        com.ralsatec.global.SDKManager.onFBActivityResult(act, requestCode, resultCode, data);
    }

    /**
     * The permission and grant arrays are passed on without copying or checking their lengths.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        com.ralsatec.global.SDKManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void retryRequestPermission(Activity activity, int requestCode) {
        com.ralsatec.global.SDKManager.retryRequestPermission(activity, requestCode);
    }

    /**
     * channel is a plain int with no validation here, as in unBindWithThirdChannel below; the
     * delegate decides which values it accepts.
     */
    public static void bindWithThirdChannel(Activity activity, int channel, OnResultListener listener) {
        com.ralsatec.global.SDKManager.bindWithThirdChannel(activity, channel, listener);
    }

    public static void unBindWithThirdChannel(Activity activity, int channel, OnResultListener listener) {
        com.ralsatec.global.SDKManager.unBindWithThirdChannel(activity, channel, listener);
    }

    @Deprecated
    public static void autoLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.autoLogin(activity, listener);
    }

    @Deprecated
    public static void startTouristLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.startTouristLogin(activity, listener);
    }

    /**
     * Only sets the flag in the delegate; this facade shows nothing itself.
     */
    public static void setShowTouristButton(boolean show) {
        com.ralsatec.global.SDKManager.setShowTouristButton(show);
    }

    @Deprecated
    public static void startJpVLogin(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.startJpVLogin(activity, listener);
    }

    public static void switchAccount(Activity activity, int index, OnResultListener listener) {
        com.ralsatec.global.SDKManager.switchAccount(activity, index, listener);
    }

    @Deprecated
    public static void loginOut(Activity activity) {
        com.ralsatec.global.SDKManager.loginOut(activity);
    }

    /**
     * A new adapter wraps the caller's listener on each call, so the delegate receives an
     * ISkuDetailsListenerCompat rather than the caller's object. The goodIds list reference is
     * passed on as is.
     */
    public static void getSkuDetailsList(Activity activity, List<String> goodIds, ISkuDetailsListener listener) {
        com.ralsatec.global.SDKManager.getSkuDetailsList(activity, goodIds, new ISkuDetailsListenerCompat(listener));
    }

    /**
     * Same wrapping as the overload above, with productType forwarded before the id list.
     */
    public static void getSkuDetailsList(Activity activity, String productType, List<String> goodIds, ISkuDetailsListener listener) {
        com.ralsatec.global.SDKManager.getSkuDetailsList(activity, productType, goodIds, new ISkuDetailsListenerCompat(listener));
    }

    public static void jumpToApp(Activity activity, String subject) {
        com.ralsatec.global.SDKManager.jumpToApp(activity, subject);
    }

    public static void clearData(Activity activity) {
        com.ralsatec.global.SDKManager.clearData(activity);
    }

    /**
     * The returned string comes from the delegate unchanged; the appId is not checked here.
     */
    public static String getFacebookInstallReferer(Context context, String appId) {
        return com.ralsatec.global.SDKManager.getFacebookInstallReferer(context, appId);
    }

}
