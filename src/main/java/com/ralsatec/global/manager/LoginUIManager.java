/*
 * Handles the steps after a login succeeds or a third-party login returns, and decides which page
 * or dialog comes next. Third-party results enter through checkThirdData. The tourist and email
 * channels use a ready LoginResult; the other channels post their token to the third-login
 * endpoint first. Either way the result reaches loginNext and then onLoginSuccess, which may show
 * a protocol dialog before onLoginSuccessImpl stores the result. A refund fix-order page can then
 * interrupt before afterLoginLogic picks the bind, cancellation-tip or save-account dialog. The
 * Global login result is shared state: it is set on success and reset to null when the protocol is
 * declined or the fix-order page is cancelled.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.AccountCancellatingTipDialog;
import com.ralsatec.global.ui.dialog.BindDialog;
import com.ralsatec.global.ui.dialog.MoreTouristDialog;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.SaveAccountDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.FixOrderLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUIManager {
    /**
     * Reports the check to analytics, with "1" when isInterface is true and "0" otherwise. It then
     * stores the result as both the "our" and the current login result and persists it, so later
     * steps read stored state. afterLoginLogic runs only when checkFixOrderPage reports success;
     * cancelling the fix-order page leaves it unrun.
     */
    public static void onLoginSuccessImpl(Activity activity, String tag, LoginResult loginResult, boolean isInterface) {
        Logger.d("hgsdk", "loginNext");
        DataAnalyzeUtils.loginCheckCallBack(activity, isInterface ? "1" : "0", tag, "0", "1", "success");
        Global.getInstance().setOurLoginResult(loginResult);
        Global.getInstance().setLoginResult(loginResult);
        LoginUtils.saveLoginMessage(activity, loginResult);
        checkFixOrderPage(activity, loginResult, new Runnable() {
            @Override
            public void run() {
                afterLoginLogic(activity, loginResult);
            }
        });
    }

    public static void onLoginSuccess(final Activity activity, String tag, final LoginResult loginResult, final boolean isInterface) {
        // The dialog stack is emptied first, so the protocol dialog or any later dialog opens on a
        // clean stack.
        DialogStack.exitAllDialog(activity, false);
        if (loginResult.getProtocolResult().showProtocol()) {
            DialogStack.startDialog(activity, ProtocolNewDialog.class, DialogStack.createParams()
                    .putNew("key_overlay", true)
                    .putNew("protocol_items", loginResult.getProtocolResult())
                    .putNew("k_callback", new IStatusListener() {
                @Override
                public void onSuccess() {
                    onLoginSuccessImpl(activity, tag, loginResult, isInterface);
                }

                @Override
                public void onFailed(String msg) {
                    // When the protocol is declined on a tourist login, the saved config and login
                    // suid for this game are cleared. Every declined login then drops the current
                    // login result and returns to the history login page.
                    if (loginResult.getLoginType() == ThirdChannel.TOURIST.getValueInt()) {
                        ConfigUtil.clear(activity, Global.getInstance().getGameId());
                        ConfigUtil.clearLoginSuid(activity, Global.getInstance().getGameId());
                    }
                    Global.getInstance().setLoginResult(null);
                    CommonUtils.startHistoryLoginPage(activity, false, false, true);
                }
            }));
        } else {
            onLoginSuccessImpl(activity, tag, loginResult, isInterface);
        }
    }

    private static void afterLoginLogic(Activity activity, LoginResult loginResult) {
        String noLongerNotice = ConfigUtil.readConfigFromSharedPreferences(activity, Constants.SDK_TOURIST_NO_LONGER_NOTICE);
        // The URL is cleared only after checkFixOrderPage has read it. If the same result object
        // passes through onLoginSuccess again, the fix-order page is skipped.
        loginResult.setRefundFixOrderPageUrl("");
        int loginType = loginResult.getLoginType();
        boolean isTourist = loginType == ThirdChannel.TOURIST.getValueInt();
        if (Global.getInstance().isForceBindEmail()) {
            loginResult.getMailBind();
        }
        // Tourists get the bind dialog only while the no-longer-notice preference is absent or
        // "0". Any other stored value suppresses it.
        boolean showBindDialog = isTourist && (noLongerNotice == null || noLongerNotice.equals("0"));
        boolean show_save = false;
        // The save-account dialog is offered only to non-tourist logins with status 1 that also
        // have a non-blank stored suid for this game.
        if (!isTourist && loginResult.getStatus() == 1) {
            String suid = ConfigUtil.getSuid(activity, Global.getInstance().getGameId());
            if (!StringUtils.isBlank(suid)) {
                show_save = true;
            }
        }
        if (!Global.getInstance().isShowTouristButton()) {
            Logger.d("hgsdk", "is not show tourist");
            // While the tourist button is hidden and the "hgIsFirstLaunch" flag is still 0, this
            // login decides the tourist option. A channel other than tourist, suid-password or
            // account-password calls setHideTourist. The flag is then written as 1, so this check
            // runs only once.
            int firstLaunch = ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsFirstLaunch", 0);
            if (firstLaunch == 0) {
                int loginType2 = loginResult.getLoginType();
                if (loginType2 != ThirdChannel.TOURIST.getValueInt() && loginType2 != ThirdChannel.SUID_PSD_LOGIN.getValueInt()
                        && loginType2 != ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt()) {
                    CommonUtils.setHideTourist();
                }
                ConfigUtil.writeConfig2SharedPreferences(activity, "hgIsFirstLaunch", 1);
            }
        }
        // Exactly one branch runs. A tourist sees the bind dialog or a closed stack. A pending
        // account cancellation shows the tip dialog. Otherwise the save-account dialog opens, or
        // all dialogs are closed.
        if (isTourist) {
            if (showBindDialog) {
                DialogStack.startDialog(activity, BindDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("from_page", 4)
                        .putNew("key_not_show", loginResult.getBind()));
            } else {
                DialogStack.exitAllDialog(activity);
            }
        } else if (loginResult.isAccountCancellation()) {
            Logger.i("hgsdk", "isAccountCancellation");
            DialogStack.CMap<String, Object> map = DialogStack.createParams()
                    .putNew("global_login_result", loginResult);
            // The save-account dialog is not opened here. Its name is passed to the tip dialog as
            // the next dialog, so it follows that dialog.
            if (show_save) {
                Logger.d("hgsdk", "save account");
                map.putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, Constants.DIALOG_NAME_SAVE_ACCOUNT);
            }
            DialogStack.startDialog(activity, AccountCancellatingTipDialog.class, map);
        } else {
            Logger.i("hgsdk", "not isAccountCancellation");
            if (show_save) {
                Logger.d("hgsdk", "save account");
                DialogStack.startDialog(activity, SaveAccountDialog.class, DialogStack.createParams().putNew("key_overlay", true)
                        .putNew("suid", loginResult.getSuid())
                        .putNew("accessToken", loginResult.getAccessToken()), true);
            } else {
                DialogStack.exitAllDialog(activity);
            }
        }
        Logger.i("hgsdk", "loginNext end");
    }

    /**
     * When the result carries a non-empty refund URL and the context is an Activity, this shows
     * the fix-order layout and returns at once. The layout's callback later runs nextStep on
     * success or clears the Global login result on cancel. With an empty URL, or a context that is
     * not an Activity, nextStep runs straight away on the calling thread.
     */
    private static void checkFixOrderPage(final Context context, final LoginResult loginResult, final Runnable nextStep) {
        String refundFixOrderPageUrl = loginResult.getRefundFixOrderPageUrl();
        FixOrderLayout.FixOrderResultCallback fixOrderResultCallback = new FixOrderLayout.FixOrderResultCallback() {
            @Override
            public void onCancle() {
                Global.getInstance().setLoginResult(null);
            }

            @Override
            public void onSuccess() {
                if (nextStep != null) {
                    nextStep.run();
                }
            }
        };
        if (!TextUtils.isEmpty(refundFixOrderPageUrl)) {
            Logger.d("The refundFixOrderPageUrl is :" + refundFixOrderPageUrl);
            if (context instanceof Activity) {
                // The layout is started through runOnMainThread. nextStep is deferred until the
                // user finishes with the page, and only the callback triggers it.
                CommonUtils.runOnMainThread(context, () -> {
                    LayoutStack.startLayout(((Activity) context), FixOrderLayout.class, LayoutStack.createParams()
                            .putNew("resultCallback", fixOrderResultCallback).putNew("key_show_close", true));
                });
                return;
            } else {
                fixOrderResultCallback.onSuccess();
            }
            return;
        } else {
            fixOrderResultCallback.onSuccess();
        }

    }

    /**
     * Success of the third-party callback is logged before any check. The tourist and email
     * channels read a ready LoginResult from the extra "login_result" and skip the network. Every
     * other channel posts its type, access token, open id and extras JSON to THIRD_LOGIN.
     * isAutoLogin changes only the failure handling.
     */
    public static void checkThirdData(final Activity mContext, final ThirdChannel thirdChannel, final com.ralsatec.global.third.domain.LoginResult thirdLoginResult, final BaseDialog baseDialog, boolean isAutoLogin) {
        DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(), "0", "1", "success");
        if (thirdChannel == ThirdChannel.TOURIST) {
            LoginResult extra = (LoginResult) thirdLoginResult.getExtra("login_result");
            // A tourist result with code 1 stops the flow: progress is closed and
            // MoreTouristDialog shows the server message. Any other code saves the suid for this
            // game and continues.
            if (extra.getCode() == 1) {
                if (baseDialog != null) {
                    baseDialog.closeProgress();
                }
                DialogStack.startDialog(mContext, MoreTouristDialog.class, DialogStack.createParams().putNew("key_overlay", true).putNew("more_tourist", extra.getMsg()), true);
                return;
            }
            DataAnalyzeUtils.track(mContext, "g_l_callcheck");
            ConfigUtil.saveConfigInfo(mContext, Global.getInstance().getGameId(), extra.getSuid());
            // The login type is stamped with the tourist channel value. Tourist checks later in
            // the flow, such as clearing stored data when the protocol is declined, compare
            // against this value.
            extra.setLoginType(thirdChannel.getValueInt());
            loginNext(mContext, thirdChannel.getTag(), extra, baseDialog);
            return;
        }
        if (thirdChannel == ThirdChannel.EMAIL_LOGIN) {
            Logger.d("email login not need third check");
            LoginResult extra = (LoginResult) thirdLoginResult.getExtra("login_result");
            DataAnalyzeUtils.track(mContext, "g_l_callcheck");
            loginNext(mContext, thirdChannel.getTag(), extra, baseDialog);
            return;
        }

        String extraObj = getThirdLoginExtra(thirdLoginResult);

        DataAnalyzeUtils.track(mContext, "g_l_callcheck");
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_LOGIN.url(), getParams(thirdChannel.getValueInt(), thirdLoginResult.getAccessToken(), thirdLoginResult.getOpenId(), extraObj), new ResponseHandler<LoginResult>() {
            @Override
            public LoginResult getResponseResultObject() {
                // Supplies the object the reply is read into, already holding the channel type,
                // the third-party result and the extras JSON.
                return getAutoLoginResult(thirdLoginResult, thirdChannel.getValueInt(), extraObj);
            }

            @Override
            public void onSuccess(LoginResult result, boolean isFromCache) {
                loginNext(mContext, thirdChannel.getTag(), result, baseDialog);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure is logged to analytics with "1" and "0" flags and the server
                // message. On auto-login the user is shown a toast and sent back to the login
                // page. If a progress dialog exists, it shows the message and closes in either
                // case.
                DataAnalyzeUtils.loginCheckCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", msg);
                if (isAutoLogin) {
                    CommonUtils.showToast(mContext, msg, 1);
                    Logger.d("hgsdk", "cacheAutoLogin...third." + "login" + "..error.." + "code:" + code + " error:" + msg);
                    CommonUtils.startLoginPage(mContext, false, true);
                }
                if (baseDialog != null) {
                    baseDialog.showToast(msg);
                    baseDialog.closeProgress();
                }
            }
        });
    }

    /**
     * The context is cast to Activity, so callers must pass one. Every path through here reaches
     * onLoginSuccess with isInterface set to true.
     */
    private static void loginNext(Context context, String tag, LoginResult loginResult, BaseDialog baseDialog) {
        if (baseDialog != null) {
            baseDialog.closeProgress();
        }
        onLoginSuccess((Activity) context, tag, loginResult, true);
    }

    /**
     * Builds the request body for THIRD_LOGIN. UserManager.registerAount uses it as well, and the
     * "loginApiV" field is fixed at 1.
     */
    public static HashMap<String, Object> getParams(int userType, String accessToken, String userId, String extra) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userType", userType);
        paramsMap.put("cToken", accessToken);
        paramsMap.put("cUid", userId);
        paramsMap.put("extra", extra);
        paramsMap.put("loginApiV", 1);
        return paramsMap;
    }

    /**
     * Builds a result from raw fields by wrapping the token and user id in a new third-party
     * result.
     */
    public static LoginResult getAutoLoginResult(int userType, String accessToken, String userId, String extra, String username) {
        LoginResult loginResult = new LoginResult();
        com.ralsatec.global.third.domain.LoginResult thirdLoginResult = new com.ralsatec.global.third.domain.LoginResult();
        thirdLoginResult.setAccessToken(accessToken);
        thirdLoginResult.setOpenId(userId);
        loginResult.setLoginType(userType);
        loginResult.setThirdLoginRet(thirdLoginResult);
        loginResult.setExtra(extra);
        loginResult.setUsername(username);
        return loginResult;
    }

    /**
     * This overload reuses an existing third-party result and copies its username onto the new
     * result.
     */
    public static LoginResult getAutoLoginResult(com.ralsatec.global.third.domain.LoginResult thirdLoginResult, int userType, String extra) {
        LoginResult loginResult = new LoginResult();
        loginResult.setLoginType(userType);
        loginResult.setThirdLoginRet(thirdLoginResult);
        loginResult.setExtra(extra);
        loginResult.setUsername(thirdLoginResult.getUsername());
        return loginResult;
    }

    /**
     * Copies each extras entry into a flat JSON object. If one entry raises a JSONException, its
     * trace is printed and that entry is left out while the rest are kept. For example, an empty
     * map yields "{}", and {"a":1} yields the string {"a":1}.
     */
    public static String getThirdLoginExtra(com.ralsatec.global.third.domain.LoginResult loginResult) {
        JSONObject jSONObject = new JSONObject();
        Map<String, Object> map = loginResult.getExtra();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                jSONObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jSONObject.toString();
    }

}
