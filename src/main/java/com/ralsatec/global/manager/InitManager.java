/*
 * Sends the SDK init request through HttpApi and turns its reply into shared state. doInit and
 * doInitForCache both reach initSDK with no callback. Its handler treats an empty reply or a
 * non-zero code as a failure. A good reply is copied into Global by applyHelpInfo; GlobalInit then
 * gets Config for every good reply and Init_Req_Succ only for a reply that did not come from
 * cache. Last, the optional callback hears the result. The switches live in Global, so the most
 * recently applied reply wins.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.domain.HelpInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.utils.Logger;
import com.syvinor.market.MarketSDK;

/**
 * The SDK init request (INIT, v1/sys/init.lg). Its reply (HelpInfo) holds the server switches:
 * which login channels to offer, help and agreement data, unbind and mail-bind rules. They are
 * copied into Global, and GlobalInit gets Config (switches known, also from the cached reply)
 * and Init_Req_Succ (a reply from the server).
 */
public class InitManager {
    private static final String TAG = "hgsdk." + InitManager.class.getSimpleName();

    public interface InitResponseCallBack {
        void onFailure(int code, String msg);

        void onSuccess(HelpInfo info, boolean fromCache);
    }

    /**
     * Init request at SDK start (SDKManager.init).
     */
    public static void doInit(Activity activity) {
        // Differs from doInitForCache only in its parameter type; callers see the result only
        // through Global and GlobalInit.
        initSDK(activity, null);
    }

    /**
     * Repeats the init request without a callback, e.g. when the language changed or the login
     * page found only cached switches.
     */
    public static void doInitForCache(Context context) {
        initSDK(context, null);
    }

    /**
     * @param callBack may be null; called on the main thread
     */
    public static void initSDK(Context context, final InitResponseCallBack callBack) {
        Logger.d(TAG, "initSDK");
        HttpApi.getInstance().initSDK(context, new ResponseHandler<HelpInfo>() {
            @Override
            public HelpInfo getResponseResultObject() {
                return new HelpInfo();
            }

            @Override
            public void onSuccess(HelpInfo info, boolean fromCache) {
                // This failure goes through the handler's own onFailure, so it is logged and
                // forwarded like a transport error and Global stays unchanged. For example, code 5
                // gives onFailure(5, msg), and a null reply gives onFailure(-1, "init reply is
                // empty").
                if (info == null || info.getCode() != 0) {
                    onFailure(info == null ? -1 : info.getCode(), info == null ? "init reply is empty" : info.getMsg());
                    return;
                }
                // Global is written before the init marks, so the switches are already in place
                // when Config is marked.
                applyHelpInfo(info);
                GlobalInit.markInited(GlobalInit.InitType.Config);
                // With fromCache true, only Config is marked; Init_Req_Succ stays unset until a
                // reply comes from the server.
                if (!fromCache) {
                    GlobalInit.markInited(GlobalInit.InitType.Init_Req_Succ);
                }
                Logger.d(TAG, "initSDK success, fromCache=" + fromCache);
                if (callBack != null) {
                    callBack.onSuccess(info, fromCache);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.e(TAG, "initSDK failed, code=" + code + ", msg=" + msg);
                if (callBack != null) {
                    callBack.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Copies the init reply into Global (int switches: 1 on, anything else off).
     */
    static void applyHelpInfo(HelpInfo info) {
        Global global = Global.getInstance();
        // Each int switch is on only when it equals exactly 1; 0, 2 or -1 all turn it off.
        global.setShowQk(info.getQuLogin() == 1);
        global.setShowFb(info.getFbLogin() == 1);
        global.setShowGp(info.getGoogleLogin() == 1);
        global.setShowPlayGame(info.getPlayGameLogin() == 1);
        global.setShowVKID(info.getVkLogin() == 1);
        global.setShowTikTok(info.getTiktokLogin() == 1);
        global.setShowDiscord(info.getDiscordLogin() == 1);
        global.setShowTwitter(info.getTwitterLogin() == 1);
        global.setShowLine(info.getLineLogin() == 1);
        global.setShowHmsLogin(info.getHmsLogin() == 1);
        global.setShowOPPOLogin(info.getOPPOLogin() == 1);
        global.setShowUname(info.getUnameLogin() == 1);
        global.setShowAccount(info.getAccountLogin() == 1);
        global.setShowGameWith(info.getGameWithLogin() == 1);
        global.setShowEmailLogin(info.getEmailLogin() == 1);
        global.setShowLoginBind(info.getShowLoginBind() == 1);
        global.setShowLoginSwitch(info.getShowLoginSwitch() == 1);
        global.setLoginQuickly(info.getQuickLoginSwitch() == 1);
        global.setShowRegister(info.getShowRegister() == 1);
        global.setShowHelpDialog(info.getShowHelpDialog() == 1);
        global.setShowProtocol(info.getShowProtocol() == 1);
        global.setEnableUnbind(info.getEnableUnbind() == 1);
        global.setForceBindEmail(info.getMailIsForceBind() == 1);
        global.setShowMailBindCenter(info.getShowMailBindCenter() == 1);
        global.setDevice_m(info.getDevice_m() == 1);
        global.setRecovery_user(info.getRecovery_user() == 1);
        global.setDeletion_user(info.getDeletion_user() == 1);
        global.setAccess_control(info.getAccess_control() == 1);
        global.setUseAgeVerify(info.getAgeVerify() == 1);
        // Contact values are copied as they are, so an empty value in the reply replaces the one
        // Global held before.
        global.setHelpTell(info.getTellNumber());
        global.setHelpEmail(info.getEmail());
        global.setFbFansPage(info.getFacebook());
        global.setLogoutUrl(info.getLogoutUrl());
        // The kf switch arrives as text: "1", or "true" in any letter case, turns it on. "0",
        // "yes" or null turn it off.
        global.setKfSwitch("1".equals(info.getKfSwitch()) || "true".equalsIgnoreCase(info.getKfSwitch()));
        global.setKfUrl(info.getKfUrl());
        // Unlike the contact values, an agreement URL is replaced only when the reply has a
        // non-empty one, so an empty value keeps the URL already in Global.
        if (!TextUtils.isEmpty(info.getUserAgrUrl())) {
            global.setUserAgrUrl(info.getUserAgrUrl());
        }
        if (!TextUtils.isEmpty(info.getPrivacyAgrUrl())) {
            global.setPrivacyAgrUrl(info.getPrivacyAgrUrl());
        }
        if (!TextUtils.isEmpty(info.getRuleAgrUrl())) {
            global.setRuleAgrUrl(info.getRuleAgrUrl());
        }
        if (!TextUtils.isEmpty(info.getMarketInfo())) {
            // Catching Throwable means any error from the market SDK, a missing class included,
            // only logs a warning and does not reach the init handler.
            try {
                MarketSDK.setMarketBlackEventInfo(info.getMarketInfo());
            } catch (Throwable e) {
                Logger.w(TAG, "market info not handed over: " + e);
            }
        }
    }
}
