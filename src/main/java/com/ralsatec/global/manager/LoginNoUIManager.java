/*
 * Runs login, account binding, unbinding, email verification and password reset without the SDK's
 * own screens, and reports each outcome through a caller listener or through Global. Each request
 * made here goes through ConnectionUtils.doAsyncPostRequest, and the callbacks map the reply to a
 * status: 0 success, -1 cancel, -2 failure, 2 after the registration check returns status 0, and 3
 * for account cancellation. Bind and unbind calls first register their listener with
 * Global.setOnBindListener and then report through Global.noticeBindResult. Channel login runs
 * ThirdController.loginThird, then a server check or login, and stores successful logins with
 * Global.setLoginResult. noticeLoginResult or noticeLoginResultV2 then reports the result, and
 * only noticeLoginResult may show a protocol dialog first.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.domain.ChangeEmailBindResult;
import com.ralsatec.global.domain.CheckResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.service.PayService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.email.domain.VerifyCodeResult;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.Asserts;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and the TAG constant, so it keeps no state of its own; shared login and
 * bind state lives in the Global singleton and in the caches written through ConfigUtil and
 * LoginUtils.
 */
public class LoginNoUIManager {

    /**
     * Tag for android.util.Log calls and some Logger calls: the 'hgsdk.' prefix followed by the
     * fully qualified class name.
     */
    private static final String TAG = "hgsdk." + LoginNoUIManager.class.getName();
    /**
     * Wraps a result in an Intent for OnResultListener: the status goes in extra 'state', the
     * message in 'msg' and the payload in 'krd_data'. A null listener is logged and ignored, so
     * callers may pass null without a check, but the result is then lost.
     */
    public static void callbackInvoker(OnResultListener onResultListener, int status, String msg, String data) {
        Logger.d("LoginNoUIManager callbackInvoker ...status:" + status + ";msg:" + msg +  ";data:" + data);
        if (onResultListener == null) {
            Logger.d("LoginNoUIManager callbackInvoker ...onResultListener is null.");
            return;
        }
        // The Intent only carries values to onResult; nothing starts it.
        Intent intent = new Intent();
        intent.putExtra("state", status);
        intent.putExtra("msg", msg);
        intent.putExtra("krd_data", data);
        onResultListener.onResult(intent);
    }

    /**
     * 验证邮箱和验证码
     *
     * @param activity
     * @param email
     * @param code
     * @param listener
     */
    public static void verifyEmailAndCode(Activity activity, String email, String code, OnResultListener listener) {
        // A null listener ends the call before any request, since only the listener could receive
        // the verify token; changeBindEmail has no such early return.
        if(listener == null) {
            Logger.d("verifyEmailAndCode  listener is null.");
            return;
        }

        // An empty email or code fails locally with status -2 and an empty message, and no request
        // is made.
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
            // 邮箱或验证码为空
            Logger.d("verifyEmailAndCode email is empty or code is empty!");
            callbackInvoker(listener, -2, "", "");
            return;
        }
        Logger.d("LoginNoUIManager verifyEmailAndCode .email:" + email + ";code:" + code);
        // Email and code go as plain fields; ResponseHandlerAdapter parses the reply into
        // VerifyCodeResult by class.
        HashMap<String, Object> params = new HashMap<>();
        params.put("email",email);
        params.put("code",code);
        ConnectionUtils.doAsyncPostRequest(
                activity,
                URLConstants.URL.EMAIL_VERIFY_CODE.url(),
                params,
                new ResponseHandlerAdapter<VerifyCodeResult>(VerifyCodeResult.class) {

                    @Override
                    public void onSuccess(VerifyCodeResult result, boolean hasRaw) {
                        Logger.d("verifyEmail..onSuccess...result.code:" + result.getCode() + ".." + "result.msg:" + result.getMsg());
                        // A transport success is not enough: only result code 0 counts, and the
                        // verify token then goes back as the data payload. resetEmailPassword
                        // posts its uuid argument under the same field name. Any other code
                        // returns -2 with the server message.
                        if(result.getCode() == 0) {
                            String verifyToken = result.getVerifyToken();
                            callbackInvoker(listener, 0, "", verifyToken);
                        } else {
                            Logger.d(TAG,"verifyEmail..onFailure...statusCode:" + result.getCode() + ".." + "msg:" + result.getMsg());
                            callbackInvoker(listener, -2, result.getMsg(), "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Logger.d(TAG,"verifyEmail..onFailure...statusCode:" + statusCode + ".." + "err:" + err);
                        // Network or HTTP failures report -2 with the error text as the message.
                        callbackInvoker(listener, -2, err, "");
                    }
                });

    }


    /**
     *
     * 邮箱重置密码
     *
     * @param mContext
     * @param email
     * @param password
     * @param listener
     */
    public static void resetEmailPassword(final Activity mContext, String email, String password, String uuid, int pageType, final IStatusListener listener) {
        // A null listener skips the whole reset silently, because success and failure are reported
        // only through it.
        if(listener == null) {
            return;
        }
        Logger.d("LoginNoUIManager resetEmailPassword email:" + email);

        final HashMap<String, Object> reqParams = new HashMap<>();
        reqParams.put("email",email);
        reqParams.put("password",password);
        // The uuid argument is sent as verifyToken, the same name as the token verifyEmailAndCode
        // returns.
        reqParams.put("verifyToken",uuid);
        // pwdAddOrUpdate is 0 for the forget-password and email update-password page types and 1
        // for any other pageType value.
        int operate = EmailConstants.isForgetPwd(pageType) || EmailConstants.isEmailUpdatePwd(pageType) ? 0 : 1;

        reqParams.put("pwdAddOrUpdate",operate);

        // The access token is added only when a login result exists; otherwise the field is left
        // out of the request.
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult != null) {
            reqParams.put("accessToken", loginResult.getAccessToken());
        }
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.EMAIL_RESET_PWD.url(),
                reqParams,
                new ResponseHandlerAdapter<Result>(Result.class) {
                    @Override
                    public void onSuccess(Result result, boolean hasRaw) {
                        Logger.d("email reset password onSuccess...result.code:" + result.getCode() + ".." + "result.msg:" + result.getMsg());
                        // Here the reply code is only logged. The locally stored password is
                        // updated through LoginOwnManager.updatePassWord before the listener is
                        // told of success.
                        LoginOwnManager.updatePassWord(mContext, password);
                        listener.onSuccess();

                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        // Failures are tracked under event g_email_bind_code_failed with the error
                        // text and status code, and then the listener gets the text.
                        TrackEvent.T(mContext, "g_email_bind_code_failed", "msg", err, "code", statusCode);
                        Logger.d("email reset password...onFailure...statusCode:" + statusCode + ".." + "err:" + err);
                        listener.onFailed(err);
                    }
                });
    }

    /**
     * 邮箱修改绑定
     *
     * @param activity
     * @param oldEmail
     * @param newEmail
     * @param code
     * @param resultListener
     */
    public static void changeBindEmail(final Activity activity, final String oldEmail, final String newEmail, String code,
                                final OnResultListener resultListener) {

        // All three values must be non-empty, or the caller gets -2 with 'got empty param'. A null
        // resultListener is not checked here, so the request still runs and callbackInvoker drops
        // the outcome.
        if(TextUtils.isEmpty(oldEmail) || TextUtils.isEmpty(newEmail) || TextUtils.isEmpty(code)) {
            // 邮箱或验证码为空
            Logger.d("changeBindEmail got empty param..oldEmail:" + oldEmail + ",newEmail:" + newEmail + ",code:" + code);
            callbackInvoker(resultListener, -2, "got empty param", "");
            return ;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("oldEmail",oldEmail);
        params.put("newEmail",newEmail);
        params.put("code",code);
        // When nobody is logged in, accessToken is sent as an empty string rather than left out,
        // unlike resetEmailPassword.
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult != null) {
            params.put("accessToken", loginResult.getAccessToken());
        } else {
            params.put("accessToken", "");
        }

        ConnectionUtils.doAsyncPostRequest(
                activity,
                URLConstants.URL.EMAIL_NEW_VERIFY_CODE.url(),
                params,
                new ResponseHandlerAdapter<ChangeEmailBindResult>(ChangeEmailBindResult.class) {

                    @Override
                    public void onSuccess(ChangeEmailBindResult result, boolean hasRaw) {
                        Logger.d(TAG,"changeBindEmail..onSuccess...result.code:" + result.getCode() + ".." + "result.msg:" + result.getMsg());
                        // On success the cached account data moves from oldEmail to newEmail, with
                        // the nickname the server returns, before the caller gets status 0 with
                        // empty data.
                        Global.getInstance().updateNewEmail(activity, oldEmail, newEmail, result.getNickName());
                        callbackInvoker(resultListener, 0, "", "");
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Logger.d(TAG,"changeBindEmail..onFailure...statusCode:" + statusCode + ".." + "err:" + err);
                        callbackInvoker(resultListener, -2, err, "");
                    }
                });
    }

    /**
     * 查询当前账号的绑定状态：中台用户/第三方。
     *
     * @param activity
     * @param resultListener
     */
    public static void queryAccountBindStatus(final Activity activity, final OnResultListener resultListener) {
        if (resultListener == null) {
            return;
        }
        Logger.d("LoginNoUIManager queryAccountBindStatus ...");
        // Requires a login: without a LoginResult in Global the caller gets -2 'not login' and no
        // request is made.
        final com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();

        if (loginResult == null) {
            // 没有登录, 通知调用者
            Logger.d("LoginNoUIManager login result is null .");
            callbackInvoker(resultListener, -2, "not login", "");
            return;
        }
        Logger.d("LoginNoUIManager queryAccountBindStatus start .");
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", loginResult.getAccessToken());
        // This uses a plain ResponseHandler whose getResponseResultObject supplies a new
        // BindStatus, instead of the class token that ResponseHandlerAdapter takes.
        ConnectionUtils.doAsyncPostRequest(
                activity,
                URLConstants.URL.QUERY_BIND.url(),
                params,
                new ResponseHandler<BindStatus>() {
                    @Override
                    public void onSuccess(BindStatus bindStatus, boolean hasRaw) {
                        Logger.d("LoginNoUIManager queryAccountBindStatus onSuccess data:" + bindStatus.getJsonStr());
                        // The caller gets the bind status as the raw JSON string from getJsonStr
                        // in the data payload, not as parsed fields.
                        callbackInvoker(resultListener, 0, "", bindStatus.getJsonStr());
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Logger.d("LoginNoUIManager queryAccountBindStatus on fail statusCode:" + statusCode + ";err:" + err);
                        callbackInvoker(resultListener, -2, err, "");
                    }

                    @Override
                    public BindStatus getResponseResultObject() {
                        return new BindStatus();
                    }
                }
        );
    }


    /**
     * 绑定三方渠道
     * @param mContext
     * @param type  渠道类型
     * @param onBindResultListener
     *
     */
    public static void bindAccountWithThird(final Activity mContext, final int type, final OnResultListener onBindResultListener) {

        // A null listener aborts before anything runs. The listener is handed to Global rather
        // than passed along, and each outcome below reaches it through Global.noticeBindResult,
        // tagged with the channel type.
        if(onBindResultListener == null) {
            return;
        }
        Global.getInstance().setOnBindListener(onBindResultListener);
        Logger.d("LoginNoUIManager bindAccountWithThird type:" + type);
        // ThirdChannel.create returns null for a type it does not map. That case is reported as -2
        // 'type not support' before any channel login starts.
        ThirdChannel thirdChannel = ThirdChannel.create(type);
        if(thirdChannel == null) {
            Global.getInstance().noticeBindResult(-2,
                    "type not support", type);
            return ;
        }

        // The channel login yields a fresh token and openId. Only after it succeeds does bindLogic
        // ask the server to link that identity to the current account.
        ThirdController.loginThird(mContext, thirdChannel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
                Logger.d("LoginNoUIManager bindAccountWithThird onLoginSucceed ");
                bindLogic(mContext, thirdChannel, loginResult);
            }

            @Override
            public void onLoginCancel(ThirdChannel thirdChannel) {
                Logger.d("LoginNoUIManager bindAccountWithThird onLoginCancel ");
                // A user cancel is reported as -1 with a null message, apart from the -2 used for
                // errors.
                Global.getInstance().noticeBindResult(-1,
                        null, type);
            }

            @Override
            public void onLoginFailed(ThirdChannel thirdChannel, String err) {
                Logger.d("LoginNoUIManager bindAccountWithThird onLoginFailed err:"+err);
                Global.getInstance().noticeBindResult(-2,
                        err, type);
            }
        });

    }

    /**
     *
     * 绑定逻辑
     * @param mContext
     * @param thirdChannel
     * @param thirdLoginResult
     */
    private static void bindLogic(final Activity mContext, final ThirdChannel thirdChannel, final LoginResult thirdLoginResult) {
        // Shared by bindAccountWithThird and bindAccountWithEmail. It expects a current
        // LoginResult in Global, because the account's access token is read from it without a
        // check.
        Logger.d("LoginNoUIManager bindLogic start..");
        // Copies the channel's extra map into a JSONObject; an entry that JSONObject.put rejects
        // is printed and skipped, so the others still go out. After success the same JSON text is
        // passed to updateLoginResult.
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : thirdLoginResult.getExtra().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        // userType is the channel's int value, cToken and cUid are the channel token and openId,
        // and bindApiVersion is fixed at 'v2'. unbindLogic sends the same fields without
        // bindApiVersion.
        params.put("userType",thirdChannel.getValueInt());
        params.put("accessToken",Global.getInstance().getLoginResult().getAccessToken());
        params.put("cToken",thirdLoginResult.getAccessToken());
        params.put("cUid",thirdLoginResult.getOpenId());
        params.put("extra",extraObj.toString());
        params.put("bindApiVersion", "v2");
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.THIRD_BIND.url(),
                params,
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

                    // A fresh domain LoginResult is supplied as the object for the bind reply.
                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return new com.ralsatec.global.domain.LoginResult();
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                        Logger.d("LoginNoUIManager bindLogic onSuccess ");
                        // 会对登陆result进行初处理
                        CommonUtils.emailSpecial(mContext, thirdChannel, result, thirdLoginResult);
                        // The channel-side result is attached before Global.updateLoginResult, so
                        // the stored login carries both the server reply and the channel data
                        // along with the extra JSON.
                        result.setThirdLoginRet(thirdLoginResult);

                        Global.getInstance().updateLoginResult(result, extraObj.toString());
                        // After the bind, saved config for the current game id is cleared, the
                        // tourist cache for the returned suid is removed and the user cache is
                        // refreshed, all before the listener is notified.
                        ConfigUtil.clear(mContext,Global.getInstance().getGameId());

                        CommonUtils.removeTouristCacheAfterBind(mContext, result.getSuid());
                        Global.getInstance().updateLoginUserCache();
                        // sClickedLoginType is set to the bound channel before status 0 with the
                        // server message is reported.
                        ConstantUtils.sClickedLoginType = thirdChannel.getValueInt();
                        Global.getInstance().noticeBindResult(0,
                                result.getMsg(), thirdChannel.getValueInt());
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Logger.d("LoginNoUIManager bindLogic onFailure statusCode:"+statusCode+";err:"+err);
                        Global.getInstance().noticeBindResult(-2,
                                err, thirdChannel.getValueInt());
                    }
                });
    }

    /**
     *
     * 邮箱绑定
     * @param activity
     * @param email
     * @param password
     * @param code
     * @param onBindResultListener
     */
    public static void  bindAccountWithEmail(final Activity activity, final String email, final String password, final String code,
                                      final OnResultListener onBindResultListener) {
        if(onBindResultListener == null) {
            return;
        }
        // The listener is registered before validation, so even the empty-parameter -2 reaches it
        // through Global.noticeBindResult with the email channel value.
        Global.getInstance().setOnBindListener(onBindResultListener);
        Logger.d("LoginNoUIManager bindAccountWithEmail email:" + email);
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            // 邮箱、密码或验证码为空
            Global.getInstance().noticeBindResult(-2,
                    "params is empty", ThirdChannel.EMAIL_LOGIN.getValueInt());
            return;
        }

        ThirdChannel thirdChannel = ThirdChannel.EMAIL_LOGIN;
        // Email binding reuses bindLogic with a channel-side LoginResult built by hand: the
        // verification code becomes cToken, and email and password travel in extra. openId is not
        // set here.
        LoginResult thirdLoginResult = new LoginResult(thirdChannel);
        thirdLoginResult.setAccessToken(code);
        thirdLoginResult.putExtra("email", email);
        thirdLoginResult.putExtra("password", password);
        bindLogic(activity, thirdChannel, thirdLoginResult);
    }

    /**
     * 解绑逻辑
     *
     * @param activity
     * @param thirdChannel
     * @param thirdLoginResult
     */
    private static void unbindLogic(final Activity activity, final ThirdChannel thirdChannel, final LoginResult thirdLoginResult) {
        // Mirrors bindLogic but posts to THIRD_UNBIND without bindApiVersion. On success it only
        // reports status 0; unlike bindLogic it does not update Global's login result or the local
        // caches.
        Logger.d("LoginNoUIManager unbindLogic start..");
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : thirdLoginResult.getExtra().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("userType",thirdChannel.getValueInt());
        // Needs a current login in Global for the same reason as bindLogic.
        params.put("accessToken",Global.getInstance().getLoginResult().getAccessToken());
        params.put("cToken",thirdLoginResult.getAccessToken());
        params.put("cUid",thirdLoginResult.getOpenId());
        params.put("extra",extraObj.toString());
        ConnectionUtils.doAsyncPostRequest(
                activity,
                URLConstants.URL.THIRD_UNBIND.url(),
                params,
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return new com.ralsatec.global.domain.LoginResult();
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                        Logger.d("LoginNoUIManager unbindLogic onSuccess ");
                        Global.getInstance().noticeBindResult(0,
                                result.getMsg(), thirdChannel.getValueInt());
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Logger.d("LoginNoUIManager unbindLogic onFailed statusCode:" + statusCode + ";err:" + err);
                        Global.getInstance().noticeBindResult(-2,
                                err, thirdChannel.getValueInt());
                    }
                });
    }

    /**
     * 中台解绑邮箱
     *
     * @param activity
     * @param email
     * @param code
     * @param onBindResultListener
     */
    public static void unbindAccountWithEmail(final Activity activity, final String email, final String code, final OnResultListener onBindResultListener) {
        if(onBindResultListener == null) {
            return;
        }
        // Same listener registration and empty check as bindAccountWithEmail, but no password is
        // needed.
        Global.getInstance().setOnBindListener(onBindResultListener);
        Logger.d("LoginNoUIManager unbindAccountWithEmail email:" + email);
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
            // 邮箱或验证码为空
            Global.getInstance().noticeBindResult(-2,
                    "params is empty", ThirdChannel.EMAIL_LOGIN.getValueInt());
            return;
        }
        ThirdChannel thirdChannel = ThirdChannel.EMAIL_LOGIN;
        // For unbinding, the code becomes cToken and the email is sent as cUid through setOpenId.
        LoginResult thirdLoginResult = new LoginResult(thirdChannel);
        thirdLoginResult.setAccessToken(code);
        thirdLoginResult.setOpenId(email);
        unbindLogic(activity, thirdChannel, thirdLoginResult);
    }

    /**
     * 中台／第三方解绑
     *
     * @param mContext
     * @param type
     * @param onResultListener
     */
    public static void unbindAccountWithThird(final Activity mContext, final int type, final OnResultListener onResultListener) {
        // Both the activity and the listener must be present; otherwise the call returns without
        // reporting anything.
        if(mContext == null || onResultListener == null) {
            return ;
        }
        Global.getInstance().setOnBindListener(onResultListener);
        // When Global's unbind switch is off, -2 is reported and no channel login starts.
        if(!Global.getInstance().isEnableUnbind()) {
            Logger.d("LoginNoUIManager unbindAccountWithThird 中台解绑开关为开启！！！无法解绑");
            Global.getInstance().noticeBindResult(-2,
                    "unbind not support,switch is off!", type);
            return;
        }

        Logger.d("LoginNoUIManager unbindAccountWithThird type:" + type);
        final ThirdChannel thirdChannel = ThirdChannel.create(type);
        if (thirdChannel == null) {
            Logger.d("LoginNoUIManager unbindAccountWithThird type not support");
            Global.getInstance().noticeBindResult(-2,
                    "type not support", type);
            return;
        }
        // The user signs in to the channel again, so unbindLogic can send fresh channel
        // credentials together with the current account token.
        ThirdController.loginThird(mContext, thirdChannel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
                Logger.d("LoginNoUIManager unbindAccountWithThird onLoginSucceed ");
                unbindLogic(mContext, thirdChannel, loginResult);
            }

            @Override
            public void onLoginCancel(ThirdChannel thirdChannel) {
                Logger.d("LoginNoUIManager unbindAccountWithThird onLoginCancel ");
                Global.getInstance().noticeBindResult(-1,
                        null, type);
            }

            @Override
            public void onLoginFailed(ThirdChannel thirdChannel, String err) {
                Logger.d("LoginNoUIManager unbindAccountWithThird onLoginFailed err:" + err);
                Global.getInstance().noticeBindResult(-2,
                        err, type);
            }
        });


    }

    /**
     * 无界面自有账号登录，结果通过 noticeLoginResultV2 返回
     * @param mContext
     * @param userType 登陆方式
     * @param params 具体参数 邮箱：[emailWithPwd, 邮箱地址, 密码, 验证码/email token, riskFlag] 其他：[账户，密码]
     */
    public static void loginNoUIOwnV2(final Activity mContext,
                                    int userType,
                                    String... params) {
        // Passes LoginOwnManager's Intent results to noticeLoginResultV2, which never shows the
        // protocol dialog. A missing 'state' extra reads as 0, and a null Intent is dropped
        // without any report.
        OnResultListener onLoginListener = new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {

                    noticeLoginResultV2(mContext,
                            data.getIntExtra("state", 0)
                            , data.getStringExtra("msg"));
                }
            }
        };

        // A userType matching none of the three branches does nothing and reports nothing. For
        // suid and account login, params[0] is the account and params[1] the password.
        if(userType == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            Log.d(TAG, "quickLogin...if suid");
            LoginOwnManager.startLoginWithSuid(mContext, params[0], params[1], onLoginListener, false);
        } else if(userType == ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt()) {
            Log.d(TAG, "startTouristLogin...if account");
            LoginOwnManager.startLoginWithAccount(mContext, params[0], params[1], onLoginListener, false);
        }else if(userType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            Log.d(TAG, "startTouristLogin...if account");
            Logger.d("hz email login start.");
            // Email login needs at least five params, in the Javadoc order; fewer throws
            // ArrayIndexOutOfBoundsException. emailPdRiskPass is always sent as 'pass'.
            HashMap<String,Object> reqParams = new HashMap<>();
            reqParams.put("emailWithPwd", params[0]);
            reqParams.put("email", params[1]);
            reqParams.put("password", params[2]);
            reqParams.put("code", params[3]);
            reqParams.put("riskFlag", params[4]);
            reqParams.put("emailPdRiskPass","pass");
            // Mode '2' sends the value in params[3] a second time, as emailToken.
            if (TextUtils.equals(params[0], "2")) {
                reqParams.put("emailToken", params[3]);
            }
            // Mode '0' with a non-empty password blanks the password field and sets loginAndSetPwd
            // to 'v2'. Example: {'0', email, 'pw', '123456', '0'} posts password '' and
            // loginAndSetPwd 'v2'; with password '' the branch is skipped.
            if (TextUtils.equals(params[0], "0") && !TextUtils.isEmpty(params[2]))  {
                reqParams.put("password", "");
                reqParams.put("loginAndSetPwd", "v2");
            }
            LoginOwnManager.startLoginWithEmail(mContext,reqParams,onLoginListener);
        }
    }

    /**
     * 无界面自有账号登录，结果通过 noticeLoginResult 返回
     * @param mContext
     * @param userType 登陆方式
     * @param params 具体参数 邮箱：[登录类型, 邮箱地址, 密码/验证Token] 其他：[账户，密码]
     */
    public static void loginNoUIOwn(final Activity mContext,
                                    int userType,
                                    String... params) {
        // Same dispatch as loginNoUIOwnV2, but results go through noticeLoginResult with finish
        // true, so a successful login may first show the protocol dialog.
        OnResultListener onLoginListener = new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {

                    noticeLoginResult(mContext,
                            data.getIntExtra("state", 0)
                            , data.getStringExtra("msg"), true);
                }
            }
        };

        if(userType == ThirdChannel.SUID_PSD_LOGIN.getValueInt()) {
            Log.d(TAG, "quickLogin...if suid");
            LoginOwnManager.startLoginWithSuid(mContext, params[0], params[1], onLoginListener, false);
        } else if(userType == ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt()) {
            Log.d(TAG, "startTouristLogin...if account");
            LoginOwnManager.startLoginWithAccount(mContext, params[0], params[1], onLoginListener, false);
        }else if(userType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            Log.d(TAG, "startTouristLogin...if account");
            // params[0] is parsed as an int login type, so a non-numeric value throws
            // NumberFormatException. params[2] is passed on as the password or verify token.
            LoginOwnManager.startLoginWithEmail(mContext,null, Integer.parseInt(params[0]), params[1], params[2], onLoginListener, false);
        }
    }

    /**
     * 第三方登陆
     * @param mContext
     * @param sClickedLoginType
     */
    public static void loginV2(final Activity mContext, final int sClickedLoginType) {
        // An unmapped type reports -2 at once. Otherwise the type is saved in
        // ConstantUtils.sClickedLoginType, and after the channel login checkThirdData signs in to
        // the server. thirdLogin goes through the registration check instead.
        ThirdChannel thirdChannel = ThirdChannel.create(sClickedLoginType);
        if (thirdChannel == null) {
            noticeLoginResultV2(mContext, -2, "userType is not support!");
            return;
        }
        ConstantUtils.sClickedLoginType = sClickedLoginType;
        // This method's own analytics calls pass '1' as the first argument; the automatic and
        // thirdLogin paths pass '0'.
        DataAnalyzeUtils.chooseLoginType(mContext, "1", thirdChannel.getTag(), "0");
        ThirdController.loginThird(mContext, thirdChannel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
                checkThirdData(mContext, thirdChannel, loginResult);

            }

            @Override
            public void onLoginCancel(ThirdChannel thirdChannel) {
                // Cancel gives -1 with an empty message here, where thirdLogin passes null.
                DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", "cancel");
                noticeLoginResultV2(mContext,
                        -1, "");
            }

            @Override
            public void onLoginFailed(ThirdChannel thirdChannel, String err) {
                DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", err);
                noticeLoginResultV2(mContext,
                        -2, err);
            }
        });
    }

    /**
     * 静默登陆
     * @param mContext
     * @param sClickedLoginType
     */
    public static void thirdAutoLoginV2(final Activity mContext, int sClickedLoginType) {
        // Silent login replays the channel token saved from an earlier login. OPPO or an unmapped
        // type, no saved user for the channel, or an empty saved token each end in -2 with an
        // empty message. Unlike thirdAutoLogin, no interactive login is tried.
        final ThirdChannel thirdChannel = ThirdChannel.create(sClickedLoginType);
        if (thirdChannel == null || thirdChannel.getValueInt() == ThirdChannel.OPPO_LOGIN.getValueInt()) {
            noticeLoginResultV2(mContext,
                    -2, "");
            return;
        }
        SdkUser sdkUser = LoginUtils.getHistoryLoginSdkUserByChannel(mContext, thirdChannel.getValueInt());
        if (sdkUser == null) {
            Logger.d("thirdAutoLoginV2 sdkUser is null");
            noticeLoginResultV2(mContext,
                    -2, "");
            return;
        }
        String thirdToken = sdkUser.thirdToken;
        String openid = sdkUser.openid;
        String extra = sdkUser.extra;
        if(StringUtils.isEmpty(thirdToken)) {
            noticeLoginResultV2(mContext,
                    -2, "");
            return;
        }
        // getResponseResultObject returns this object, built from the saved token, openId and
        // extra, rather than a blank one as in queryAccountBindStatus.
        final com.ralsatec.global.domain.LoginResult loginListenerResult =
                LoginUIManager.getAutoLoginResult(thirdChannel.getValueInt(), thirdToken, openid, extra, "");
        DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(thirdChannel.getValueInt(), thirdToken, openid, extra),
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return loginListenerResult;
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                        Logger.d("thirdAutoLoginV2 login success ..");
                        // loginNext stores, persists and reports the result; a failure below
                        // reports -2 with the server error.
                        loginNext(mContext, result, thirdChannel);

                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Log.d(TAG, "thirdAutoLoginV2 failed " + " statusCode:" + statusCode +
                                ";err:" + err);
                        noticeLoginResultV2(mContext,
                                -2, err);
                    }
                }
        );
    }

    /**
     * 不对外开放，只用于自动登陆调用
     *
     * @param mContext
     * @param thirdChannel 三方渠道
     */
    private static boolean thirdAutoLogin(final Activity mContext, final ThirdChannel thirdChannel) {
        // Returns false when automatic login cannot start, which lets login fall back to
        // thirdLogin. Returns true once a request is under way, and from then on the callbacks
        // report the outcome or fall back themselves. OPPO always returns false.
        if (thirdChannel.getValueInt() == ThirdChannel.OPPO_LOGIN.getValueInt()) {
            return false;
        }
        // The history record for this channel supplies the saved credentials; without one there is
        // nothing to replay.
        final SdkUser sdkUser = LoginUtils.getHistoryLoginSdkUserByChannel(mContext, thirdChannel.getValueInt());
        if (sdkUser == null) {
            Logger.d("thirdAutoLogin sdkUser is null");
            return false;
        }
        // Email accounts log in again with saved credentials instead of a channel token.
        if (thirdChannel.getValueInt() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");

            OnResultListener onLoginListener = new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    if (data != null) {
                        // A -2 from the email login falls back to interactive thirdLogin. Any
                        // other state, including a missing one read as 0, is reported through
                        // noticeLoginResult.
                        if(data.getIntExtra("state", 0) == -2){
                            thirdLogin(mContext, thirdChannel);
                        }else {
                            noticeLoginResult(mContext,
                                    data.getIntExtra("state", 0)
                                    , data.getStringExtra("msg"), true);
                        }
                    }
                }
            };
            // Login type 1 uses the saved password; with no saved password, type 2 sends the saved
            // emailToken instead. Example: password '' gives loginType 2 and sdkUser.emailToken as
            // the secret.
            int loginType = TextUtils.isEmpty(sdkUser.password) ? 2 : 1;
            LoginOwnManager.startLoginWithEmail(mContext , null ,loginType,
                    sdkUser.loginName,
                    TextUtils.isEmpty(sdkUser.password)?sdkUser.emailToken:sdkUser.password,
                    onLoginListener, false);

            // true is returned right after the request starts, before its result is known.
            return true;
        }
        final String thirdToken = sdkUser.thirdToken;
        final String openid = sdkUser.openid;
        final String extra = sdkUser.extra;
        // Other channels need a saved third token; an empty one returns false, so the caller
        // starts interactive login.
        if(StringUtils.isEmpty(thirdToken)) {
            return false;
        }
        final com.ralsatec.global.domain.LoginResult loginListenerResult =
                LoginUIManager.getAutoLoginResult(thirdChannel.getValueInt(), thirdToken, openid, extra, "");
        DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(thirdChannel.getValueInt(), thirdToken, openid, extra),
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return loginListenerResult;
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                        // The result is stored and persisted, then reported once through
                        // noticeLoginResult.
                        Global.getInstance().setLoginResult(result);
                        LoginUtils.saveLoginMessage(mContext, result);

                        // A reply flagged as account cancellation is reported as status 3 and
                        // skips the success analytics.
                        if (result.isAccountCancellation()) {
                            noticeLoginResult(mContext,
                                    3,
                                    result.getMsg(), true);
                            return;
                        }
                        DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                                "1", "success");
                        noticeLoginResult(mContext,
                                0,
                                result.getMsg(), true);
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        Log.d(TAG, "thirdAutoLogin failed start third login");
                        // A failed silent login is not reported. It starts the interactive channel
                        // login instead, whose own callbacks report the outcome.
                        thirdLogin(mContext, thirdChannel);
                    }
                }
        );
        return true;

    }

    /**
     * Skips the saved-credential login and goes straight to the interactive channel login. An
     * unmapped type reaches Asserts.check with a false condition and then returns.
     */
    public static void switchAccount(final Activity mContext, final int userType) {
        final ThirdChannel thirdChannel = ThirdChannel.create(userType);
        if (thirdChannel == null) {
            Asserts.check(thirdChannel != null, "userType is not support!");
            return;
        }

        thirdLogin(mContext, thirdChannel);
    }

    /**
     * Tries thirdAutoLogin first. Only when it returns false, because no attempt could start, does
     * the interactive thirdLogin run.
     */
    public static void login(final Activity mContext, final int userType) {
        final ThirdChannel thirdChannel = ThirdChannel.create(userType);
        if (thirdChannel == null) {
            Asserts.check(thirdChannel != null, "userType is not support!");
            return;
        }

        boolean b = thirdAutoLogin(mContext, thirdChannel);
        if (!b) {
            thirdLogin(mContext, thirdChannel);
        }
    }

    /**
     * Final step of the V2 paths. It stores the result in Global and persists it through
     * LoginUtils.saveLoginMessage before reporting, so the caller's callback sees the new login.
     * Cancellation gives 3; otherwise success analytics run and 0 is reported with the server
     * message.
     */
    private static void loginNext(final Activity mContext, final com.ralsatec.global.domain.LoginResult result,
                                  final ThirdChannel thirdChannel) {
        Global.getInstance().setLoginResult(result);
        LoginUtils.saveLoginMessage(mContext, result);

        if (result.isAccountCancellation()) {
            noticeLoginResultV2(mContext,
                    3,
                    result.getMsg());
            return;
        }
        DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                "1", "success");
        noticeLoginResultV2(mContext,
                0,
                result.getMsg());
    }

    /**
     * Interactive channel login that reports through noticeLoginResult with finish true. Tourist
     * and email channels already carry the server reply in extra 'login_result', so they skip the
     * server round trip; every other channel goes through checkThird.
     */
    public static void thirdLogin(final Activity mContext, final ThirdChannel thirdChannel) {
        DataAnalyzeUtils.callChooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
        ThirdController.loginThird(mContext, thirdChannel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
                DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(), "0", "1", "success");
                // PayService.checkFeedback runs for every channel right after the channel login
                // succeeds, before the result is handled.
                PayService.getInstance(mContext).checkFeedback();
                if (thirdChannel == ThirdChannel.TOURIST) {
                    // The tourist reply is cast from the 'login_result' extra. A code of 1 is
                    // treated as failure and reported as -2 without storing the result.
                    com.ralsatec.global.domain.LoginResult result = (com.ralsatec.global.domain.LoginResult) loginResult.getExtra("login_result");
                    if (result.getCode() == 1) {
                        noticeLoginResult(mContext,
                                -2,
                                result.getMsg(), true);
                        return;
                    }

                    // The result is stored before the cancellation check, so even a status 3
                    // report leaves it in Global.
                    Global.getInstance().setLoginResult(result);

                    if (result.isAccountCancellation()) {
                        noticeLoginResult(mContext,
                                3,
                                result.getMsg(), true);
                        return;
                    }
                    DataAnalyzeUtils.track(mContext, "g_l_callcheck");
                    String account = result.getSuid();
                    // Only the tourist path saves the suid as config info for the game id and
                    // stamps the channel as the login type before reporting 0.
                    ConfigUtil.saveConfigInfo(mContext, Global.getInstance().getGameId(), account);
                    result.setLoginType(thirdChannel.getValueInt());
                    DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                            "1", "success");
                    noticeLoginResult(mContext,
                            0,
                            result.getMsg(), true);
                } else if(thirdChannel == ThirdChannel.EMAIL_LOGIN) {
                    Logger.d("email login not need third check");
                    // Email login stores the 'login_result' reply directly; as on the tourist
                    // path, cancellation is reported instead of success.
                    com.ralsatec.global.domain.LoginResult result = (com.ralsatec.global.domain.LoginResult) loginResult.getExtra("login_result");
                    Global.getInstance().setLoginResult(result);
                    if (result.isAccountCancellation()) {
                        noticeLoginResult(mContext,
                                3,
                                result.getMsg(), true);
                        return;
                    }
                    // g_l_callcheck is tracked on this path too, although no server request
                    // follows.
                    DataAnalyzeUtils.track(mContext, "g_l_callcheck");
                    DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                            "1", "success");
                    noticeLoginResult(mContext,
                            0,
                            result.getMsg(), true);
                } else {
                    checkThird(mContext, thirdChannel, loginResult);
                }

            }

            @Override
            public void onLoginCancel(ThirdChannel thirdChannel) {
                DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(), "0", "0", "cancel");
                noticeLoginResult(mContext,
                        -1,
                        null, true);
            }

            @Override
            public void onLoginFailed(ThirdChannel thirdChannel, String err) {
                DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(), "0", "0", err);
                // Channel value 8 also has its cached token for the game id cleared through
                // ConfigUtil.clearLineToken.
                if(thirdChannel.getValueInt() == 8){
                    ConfigUtil.clearLineToken(mContext, Global.getInstance().getGameId());
                }
                noticeLoginResult(mContext,
                        -2,
                        err, true);
            }
        });
    }

    private static void checkThird(final Activity mContext, final ThirdChannel thirdChannel, final LoginResult thirdLoginResult) {
        // The extra JSON is built once and reused for both requests. CHECK_REG runs first: status
        // 0 stores the channel result as Global's unregistered login result and reports 2, and any
        // other status goes on to THIRD_LOGIN.
        final String extraObj = LoginUIManager.getThirdLoginExtra(thirdLoginResult);
        HashMap<String, Object> params = LoginUIManager.getParams(thirdChannel.getValueInt(), thirdLoginResult.getAccessToken(), thirdLoginResult.getOpenId(), extraObj);
        DataAnalyzeUtils.track(mContext, "g_l_callcheck");
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.CHECK_REG.url(),
                params,
                new ResponseHandler<CheckResult>() {
                    @Override
                    public CheckResult getResponseResultObject() {
                        return new CheckResult();
                    }

                    @Override
                    public void onSuccess(CheckResult result, boolean hasRaw) {
                        if (result.getStatus() == 0) {
                            Global.getInstance().setUnRegLoginResult(thirdLoginResult);
                            DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                                    "1", "success");
                            noticeLoginResult(mContext,
                                    2,
                                    result.getMsg(), true);
                        } else {
                            DataAnalyzeUtils.chooseLoginType(mContext, "0", thirdChannel.getTag(), "0");
                            HashMap<String, Object> params = LoginUIManager.getParams(thirdChannel.getValueInt(),
                                    thirdLoginResult.getAccessToken(), thirdLoginResult.getOpenId(), extraObj);
                            // The login request reuses the same params as the check. Its reply
                            // object comes from getAutoLoginResult with the channel result and
                            // extra, and its failures report -2 just as check failures do.
                            ConnectionUtils.doAsyncPostRequest(
                                    mContext,
                                    URLConstants.URL.THIRD_LOGIN.url(),
                                    params,
                                    new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
                                        @Override
                                        public void onFailure(int statusCode, String err) {
                                            DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                                                    "0", err);
                                            // Channel value 8 has its cached token cleared on
                                            // either failure here, as in thirdLogin.
                                            if(thirdChannel.getValueInt() == 8){
                                                ConfigUtil.clearLineToken(mContext, Global.getInstance().getGameId());
                                            }
                                            noticeLoginResult(mContext,
                                                    -2,
                                                    err, true);
                                        }

                                        @Override
                                        public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                                            return LoginUIManager.getAutoLoginResult(thirdLoginResult, thirdChannel.getValueInt(), extraObj);
                                        }

                                        @Override
                                        public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                                            // The result is stored in Global before any report,
                                            // because noticeLoginResult reads its protocol data
                                            // for the dialog check.
                                            Global.getInstance().setLoginResult(result);
                                            // 用户账号注销成功后的返回，需基于登录成功上增加注销帐号成功的提示
                                            if (result.isAccountCancellation()) {

                                                noticeLoginResult(mContext,
                                                        3,
                                                        result.getMsg(), true);
                                                return;
                                            }
                                            DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(),"0",
                                                    "1", "success");
                                            noticeLoginResult(mContext,
                                                    0,
                                                    result.getMsg(), true);
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(),"0",
                                "0", err);
                        if(thirdChannel.getValueInt() == 8){
                            ConfigUtil.clearLineToken(mContext, Global.getInstance().getGameId());
                        }
                        noticeLoginResult(mContext,
                                -2,
                                err, true);
                    }
                }
        );
    }

    /**
     * Server step of loginV2, reporting through the V2 path. Channel success analytics come first.
     * Email logins already hold the server reply in 'login_result' and go straight to loginNext;
     * other channels post directly to THIRD_LOGIN, without the CHECK_REG step that checkThird
     * uses.
     */
    public static void checkThirdData(final Activity mContext, final ThirdChannel thirdChannel,
                                      final LoginResult thirdLoginResult) {
        DataAnalyzeUtils.loginCallBack(mContext, "0", thirdChannel.getTag(), "0", "1", "success");
        if(thirdChannel == ThirdChannel.EMAIL_LOGIN) {
            Logger.d("email login not need third check");
            // The cast expects the email channel to have put a domain LoginResult under
            // 'login_result'.
            final com.ralsatec.global.domain.LoginResult result = (com.ralsatec.global.domain.LoginResult) thirdLoginResult.getExtra("login_result");
            DataAnalyzeUtils.track(mContext, "g_l_callcheck");
            loginNext(mContext, result, thirdChannel);
            return;
        }
        final String extraObj = LoginUIManager.getThirdLoginExtra(thirdLoginResult);
        DataAnalyzeUtils.track(mContext, "g_l_callcheck");
        ConnectionUtils.doAsyncPostRequest(
                mContext,
                URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(thirdChannel.getValueInt(), thirdLoginResult.getAccessToken(), thirdLoginResult.getOpenId(), extraObj),
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        // The reply object is prepared from the channel result and its extra JSON
                        // through LoginUIManager.getAutoLoginResult.
                        return LoginUIManager.getAutoLoginResult(thirdLoginResult, thirdChannel.getValueInt(), extraObj);
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {
                        DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(), "0",
                                "0", err);
                        noticeLoginResultV2(mContext,
                                -2,
                                err);
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean hasRaw) {
                        DataAnalyzeUtils.loginCheckCallBack(mContext, "0", thirdChannel.getTag(), "0",
                                "1", "success");
                        loginNext(mContext, result, thirdChannel);
                    }
                });
    }

    /**
     * Reports a login outcome through Global.noticeNoUiResult. The protocol dialog comes first
     * only when a login result exists, its protocol result asks for display and status is 0.
     * finish decides whether all dialogs close afterwards.
     */
    public static void noticeLoginResult(Activity activity, int status, String msg, boolean finish) {
        try {
            com.ralsatec.global.domain.LoginResult result = Global.getInstance().getLoginResult();
            // Because status must be 0, failure, cancel, status 2 and status 3 reports never open
            // the dialog.
            if(result != null && result.getProtocolResult().showProtocol() && status == 0) {

                Log.d(TAG, "noticeLoginResult...show protocol: " + status + " " + msg);
                // The dialog opens as an overlay with the protocol items and an IStatusListener;
                // the report waits until the user answers.
                DialogStack.startDialog(activity, ProtocolNewDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("protocol_items", result.getProtocolResult())
                        .putNew("k_callback", new IStatusListener() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "noticeLoginResult..protocol..success:"+status + " " + msg);
                                // Acceptance reports the original status and message, and that
                                // status is 0 on this path.
                                Global.getInstance().noticeNoUiResult(status,msg);
                                exitAllDialog(activity, finish);
                            }

                            @Override
                            public void onFailed(String msg) {
                                Log.d(TAG, "noticeLoginResult..protocol..refuse: " + msg);
                                // Refusal turns the successful login into -2 with the refusal
                                // message.
                                Global.getInstance().noticeNoUiResult(-2, msg);
                                exitAllDialog(activity, finish);
                            }
                        }));
            } else {
                Log.d(TAG, "noticeLoginResult...no protocol show: " + status + " " + msg);
                Global.getInstance().noticeNoUiResult(status, msg);
                exitAllDialog(activity, finish);
            }
        } catch (Throwable e) {
            // A Throwable from the check or the dialog start still reports the original status and
            // message and closes dialogs when finish is set.
            Log.d(TAG, "noticeLoginResult: " + e.getMessage());
            Global.getInstance().noticeNoUiResult(status, msg);
            exitAllDialog(activity, finish);
        }
    }

    /**
     * Closes every dialog on DialogStack only when finish is true; otherwise open dialogs stay.
     */
    private static void exitAllDialog(Activity activity, boolean finish) {
        if(finish)
            DialogStack.exitAllDialog(activity);
    }

    /**
     * V2 reporting: no protocol dialog, all dialogs always closed, and any Throwable from
     * reporting or closing is swallowed without logging.
     */
    public static void noticeLoginResultV2(Activity activity, int status, String msg) {
        try {
            Global.getInstance().noticeNoUiResult(status, msg);
            exitAllDialog(activity, true);
        } catch (Throwable e) {
        }
    }


}
