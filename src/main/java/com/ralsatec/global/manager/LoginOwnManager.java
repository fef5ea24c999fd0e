/*
 * Sends account, suid and email login, email registration and password-setting requests as async
 * POSTs, and turns each successful login response into the shared session. Every accepted login
 * funnels into onResultSuccessImpl, which builds the result Intent, rewrites the response's login
 * type, password and username, stores it in Global and through LoginUtils, and then reports either
 * a cancelled account with code 3 or the Intent itself. Email logins on the newer endpoint first
 * pass through one of the two onEmailLoginResult overloads, which branch on the server's risk
 * code. Transport failures are reported through UserManager.onResult with -2, together with a
 * DataAnalyzeUtils failure event.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.InputEmailCodeDialog;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static methods and no fields; per-call state lives in the arguments, in what the
 * anonymous handlers capture, and in the Global singleton.
 */
public class LoginOwnManager {

    /**
     * Logs in with a cached cToken instead of a password, on the same endpoint as
     * startLoginWithAccount. Failures go to loginCheckCallBack rather than loginCallBack, and
     * success stores an empty password.
     */
    public static void accountCacheLogin(
            Activity mContext,
            String loginName,
            String cToken,
            OnResultListener loginListener,
            boolean outside) {
        DataAnalyzeUtils.track(mContext, "startLoginWithAccount");
        DataAnalyzeUtils.chooseLoginType(mContext, "0", "account", "0");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("cToken", cToken);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.ACCOUNT_PSD_LOGIN.url(), params, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCheckCallBack(mContext, "0", ThirdChannel.ACCOUNT_PSD_LOGIN.getTag(), "0", "0", msg);
            }

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                // With a null listener the response is dropped entirely, so nothing is saved to
                // Global or to disk.
                if (loginListener != null) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt(), ThirdChannel.ACCOUNT_PSD_LOGIN.getTag(), loginName, "", loginListener);
                }
            }

        });
    }

    /**
     * Maps the server's email risk code to listener codes: 11 becomes 6 and 13 becomes 7, both
     * with the server message. 12 becomes a -2 failure. Any other value, including 0, is treated
     * as a successful login.
     */
    private static void onEmailLoginResult(Activity mContext, LoginResult result, int thirdId, String tag, String email, String passwordString, OnResultListener loginListener) {
        if (result.getEmailPdLoginRisk() == 11) {
            UserManager.onResult(loginListener, 6, result.getMsg());
        } else if (result.getEmailPdLoginRisk() == 13) {
            UserManager.onResult(loginListener, 7, result.getMsg());
        } else if (result.getEmailPdLoginRisk() == 12) {
            UserManager.onResult(loginListener, -2, result.getMsg());
        } else {
            onResultSuccessImpl(mContext, result, thirdId, tag, email, passwordString, loginListener);
        }
    }


    /**
     * The Intent takes msg, suid, token, the server's own login type and pwdStatus before result
     * is modified. As a result, userType reports the server's value while the stored result
     * carries thirdId.
     */
    private static void onResultSuccessImpl(Context mContext, LoginResult result, int thirdId, String tag, String loginName, String password, OnResultListener loginListener) {
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        intent.putExtra("msg", result.getMsg());
        intent.putExtra("uid", result.getSuid());
        intent.putExtra("token", result.getAccessToken());
        intent.putExtra("userType", result.getLoginType());
        intent.putExtra("pwdStatus", result.getPwdStatus());
        // This runs before the cancellation check, so the Login frequency entry is reset even for
        // a cancelled account.
        FreqUtil.reset0(FreqUtil.SimpleFreq.Login);
        result.setLoginType(thirdId);
        // The result is always saved with an empty password, whatever the caller passed. The
        // caller's loginName replaces the server's username.
        result.setPassWord("");
        result.setUsername(loginName);
        // Global and the saved login state are updated even when the account turns out to be
        // cancelled, because that check comes afterwards.
        Global.getInstance().setOurLoginResult(result);
        LoginUtils.saveLoginMessage(mContext, result);
        Global.getInstance().setLoginResult(result);
        if (result.isAccountCancellation()) {
            UserManager.onResult(loginListener, 3, result.getMsg());
            DataAnalyzeUtils.loginCallBack(mContext, "0", tag, "0", "0", result.getMsg());
        } else {
            // Requires a non-null listener. The account and suid paths check for null before
            // calling, but the email paths call this directly.
            loginListener.onResult(intent);
            DataAnalyzeUtils.loginCallBack(mContext, "0", tag, "0", "1", "success");
        }
    }

    /**
     * Needs a session in Global; without one it reports -2 with the LOGIN_FIRST message and sends
     * nothing. The current access token authenticates the request. On success it sets pwdStatus to
     * 1 on the cached result and rewrites the stored password for the logged-in suid through
     * updatePassWord.
     */
    public static void setAccountPassword(
            final Activity mContext,
            final String password,
            final OnResultListener listener
    ) {

        if (Global.getInstance().getLoginResult() == null) {
            UserManager.onResult(listener, -2, ErrorCode.LOGIN_FIRST.getCodeAndMessage(mContext));
            return;
        }
        final String accessToken = Global.getInstance().getLoginResult().getAccessToken();
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("password", password);

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.SET_PWD.url(), params, new ResponseHandler<Result>() {

            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int code, String msg) {

                if (listener != null) {
                    Intent intent = new Intent();
                    intent.putExtra("state", -2);
                    intent.putExtra("msg", msg);
                    listener.onResult(intent);
                }
            }

            @Override
            public void onSuccess(Result result, boolean isLocal) {

                // When listener is null, every success step is skipped, including the pwdStatus
                // change and the local password update.
                if (listener != null) {
                    // Global is re-read and null-checked at response time, because the session may
                    // have changed or been cleared while the request was in flight.
                    LoginResult loginResult = Global.getInstance().getLoginResult();
                    if(loginResult != null){
                        loginResult.setPwdStatus(1);
                    }
                    updatePassWord(mContext, password);

                    Intent intent = new Intent();
                    intent.putExtra("state", 0);
                    intent.putExtra("msg", result.getMsg());
                    listener.onResult(intent);
                }
            }

        });
    }

    /**
     * Password login by login name on ACCOUNT_PSD_LOGIN. On success the result is stored under
     * loginName. A failure reports -2 and sends a loginCallBack failure event.
     */
    public static void startLoginWithAccount(
            Activity mContext,
            String loginName,
            String password,
            OnResultListener loginListener,
            boolean outside) {
        DataAnalyzeUtils.track(mContext, "startLoginWithAccount");
        DataAnalyzeUtils.chooseLoginType(mContext, "0", "account", "0");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("password", password);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.ACCOUNT_PSD_LOGIN.url(), params, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.ACCOUNT_PSD_LOGIN.getTag(), "0", "0", msg);
            }

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                if (loginListener != null) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt(), ThirdChannel.ACCOUNT_PSD_LOGIN.getTag(), loginName, password, loginListener);
                }
            }
        });
    }

    /**
     * Email plus password login on EMAIL_LOGIN, with loginApiV sent as the string "1" and no
     * risk-code handling. A transport success still needs result code 0. Any other code becomes
     * -2, with the code and message joined, so code 1003 with msg "x" gives "1003x".
     */
    public static void startLoginWithEmail(
            Activity mContext,
            String email,
            String password,
            OnResultListener loginListener) {

        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("loginApiV", "1");
        params1.put("email", email);
        params1.put("password", password);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_LOGIN.url(), params1, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                if (result.getCode() == 0) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.EMAIL_LOGIN.getValueInt(), ThirdChannel.EMAIL_LOGIN.getTag(), email, password, loginListener);
                } else {
                    // This branch sends no analytics event, unlike onFailure.
                    UserManager.onResult(loginListener, -2, result.getCode() + result.getMsg());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.EMAIL_LOGIN.getTag(), "0", "0", msg);

            }
        });
    }

    /**
     * Password login keyed by suid on UN_NAME_LOGIN. The suid becomes the stored username.
     */
    public static void startLoginWithSuid(
            final Activity mContext,
            final String sUid,
            final String password,
            OnResultListener loginListener,
            boolean outside) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("suid", sUid);
        params.put("password", password);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.UN_NAME_LOGIN.url(), params, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.SUID_PSD_LOGIN.getTag(), "0", "0", msg);

            }

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                if (loginListener != null) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.SUID_PSD_LOGIN.getValueInt(), ThirdChannel.SUID_PSD_LOGIN.getTag(), sUid, password, loginListener);
                }
            }

        });
    }

    /**
     * Sends an email and a verification code to EMAIL_REGISTER_LOGIN. It uses the same code-0
     * check as startLoginWithEmail, and success is stored with an empty password.
     */
    public static void startRegisterWithEmail(
            Activity mContext,
            String email,
            String code,
            OnResultListener loginListener) {

        HashMap<String, Object> params2 = new HashMap<>();
        params2.put("email", email);
        params2.put("code", code);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_REGISTER_LOGIN.url(), params2, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                if (result.getCode() == 0) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.EMAIL_LOGIN.getValueInt(), ThirdChannel.EMAIL_LOGIN.getTag(), email, "", loginListener);
                } else {
                    UserManager.onResult(loginListener, -2, result.getCode() + result.getMsg());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.EMAIL_LOGIN.getTag(), "0", "0", msg);

            }
        });
    }

    /**
     * Suid counterpart of accountCacheLogin. It uses the same UN_NAME_LOGIN endpoint as
     * startLoginWithSuid but sends a cToken, and failures go to loginCheckCallBack.
     */
    public static void suidCacheLogin(
            final Activity mContext,
            final String sUid,
            final String cToken,
            OnResultListener loginListener,
            boolean outside) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("suid", sUid);
        params.put("cToken", cToken);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.UN_NAME_LOGIN.url(), params, new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {
            @Override
            public void onFailure(int code, String msg) {
                UserManager.onResult(loginListener, -2, msg);
                DataAnalyzeUtils.loginCheckCallBack(mContext, "0", ThirdChannel.SUID_PSD_LOGIN.getTag(), "0", "0", msg);
            }

            @Override
            public void onSuccess(LoginResult result, boolean isLocal) {
                if (loginListener != null) {
                    onResultSuccessImpl(mContext, result, ThirdChannel.SUID_PSD_LOGIN.getValueInt(), ThirdChannel.SUID_PSD_LOGIN.getTag(), sUid, "", loginListener);
                }
            }

        });
    }

    /**
     * Finds the history entry whose sdkUserId equals the suid ConfigUtil holds for the current
     * game, sets its password, then writes the whole list back under LOGIN_SWITCH_KEY. Does
     * nothing if the history list is null or no suid is stored.
     */
    public static void updatePassWord(final Context context, String password) {
        ArrayList<SdkUser> userList = CommonUtils.getHistoryUserList(context.getApplicationContext());
        if (userList != null) {
            String loginSuid = ConfigUtil.getLoginSuid(context, Global.getInstance().getGameId());
            if (TextUtils.isEmpty(loginSuid)) {
                return;
            }
            for (int i = 0; i < userList.size(); i++) {
                SdkUser sdkUser = userList.get(i);
                // Every entry needs a non-null sdkUserId, or equals throws. If several entries
                // share the id, each gets the new password.
                if (sdkUser.sdkUserId.equals(loginSuid)) {
                    sdkUser.password = password;
                }
                // Puts back the same element it just read, so the list's order and size are
                // unchanged.
                userList.set(i, sdkUser);
            }

            // The cache is written even when no entry matched.
            CacheUtils.get(context.getApplicationContext()).put(ConstantUtils.LOGIN_SWITCH_KEY, userList);

        }
    }

    /**
     * Takes a parameter map built by the caller. A null map fails at once with -2 and an empty
     * message. loginApiV is added as an int straight into the caller's map. The copy is taken
     * after that put, so the callback reads the values as sent even if the caller later changes
     * its map.
     */
    public static void startLoginWithEmail(
            Activity mContext,
            HashMap<String, Object> params,
            OnResultListener loginListener) {

        if (params == null) {
            UserManager.onResult(loginListener, -2, "");
            return;
        }
        params.put("loginApiV", 1);
        final HashMap<String, Object> params1 = new HashMap<>(params);

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_NEW_LOGIN.url(), params,
                new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {
                    @Override
                    public void onSuccess(LoginResult result, boolean isLocal) {
                        // emailWithPwd must be present as a String holding an integer. A missing
                        // key makes parseInt throw NumberFormatException, and an Integer value
                        // makes the cast throw ClassCastException.
                        int emailWithPwd = Integer.parseInt((String) params1.get("emailWithPwd"));
                        Object emailObj = params1.get("email");
                        final String email = (String) emailObj;

                        Object passwordObj = params1.get("password");
                        String passwordString = "";
                        // A null or empty password leaves passwordString as "".
                        if (!TextUtils.isEmpty((String) passwordObj)) {
                            passwordString = (String) passwordObj;
                        }
                        Logger.d("type:" + emailWithPwd);
                        Logger.d("email:" + email);
                        // The password itself is never logged; "***" is printed when one is
                        // present.
                        Logger.d("passwordString:" + (TextUtils.isEmpty(passwordString) ? "" : "***"));
                        // Uses the seven-argument overload. That overload reports risks 11 and 13
                        // as listener codes 6 and 7 instead of opening the code dialog.
                        onEmailLoginResult(mContext, result, ThirdChannel.EMAIL_LOGIN.getValueInt(), ThirdChannel.EMAIL_LOGIN.getTag(), email, passwordString, loginListener);

                    }

                    @Override
                    public void onFailure(int code, String msg) {

                        UserManager.onResult(loginListener, -2, msg);
                        DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.EMAIL_LOGIN.getTag(), "0", "0", msg);

                    }
                });
    }

    /**
     * For risk 11 or 13 it opens InputEmailCodeDialog with the email, type and password. For 13 it
     * also passes the server message and a security-error flag. Risk 12 fails with -2, and any
     * other value is handled as a success.
     */
    private static void onEmailLoginResult(Activity mContext, LoginResult result, int thirdId, String tag, int emailWithPwd, String email, String passwordString, OnResultListener loginListener) {

        if (result.getEmailPdLoginRisk() == 11 || result.getEmailPdLoginRisk() == 13) {
            DialogStack.CMap<String, Object> params = DialogStack.createParams();
            if (result.getEmailPdLoginRisk() == 13) {
                params.putNew("key_email_msg", result.getMsg()).putNew("key_security_error", "true");
            }

            // In this callback, onLoginSucceed is empty and onLoginFailed only sends an analytics
            // event under the ACCOUNT_PSD_LOGIN tag. loginListener hears from this callback only
            // on cancel, as -1.
            params.putNew("key_overlay", true).putNew("key_email", email).putNew("key_emailWithPwd", emailWithPwd).putNew("key_emailPwd", passwordString).putNew("func_type", 9).putNew("call_back_listener", new OnLoginListener() {
                @Override
                public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult result) {

                }

                @Override
                public void onLoginFailed(ThirdChannel channel, String msg) {

                    DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.ACCOUNT_PSD_LOGIN.getTag(), "0", "0", msg);

                }

                @Override
                public void onLoginCancel(ThirdChannel channel) {
                    UserManager.onResult(loginListener, -1, "");
                    DataAnalyzeUtils.loginCallBack(mContext, "0", ThirdChannel.EMAIL_LOGIN.getTag(), "0", "0", "cancel");


                }
            });
            DialogStack.startDialog(mContext, InputEmailCodeDialog.class, params);
        } else if (result.getEmailPdLoginRisk() == 12) {
            UserManager.onResult(loginListener, -2, result.getMsg());
        } else {
            onResultSuccessImpl(mContext, result, thirdId, tag, email, passwordString, loginListener);
        }


    }

    /**
     * type picks the credential key: 0 sends code, 1 sends password, 2 sends emailToken. Any other
     * value sends none of them but still sends emailWithPwd. A null params becomes a new map; a
     * map that is passed in is written into.
     */
    public static void startLoginWithEmail(
            Activity mContext,
            HashMap<String, Object> params,
            int type,
            String email,
            String param,
            OnResultListener loginListener,
            boolean outside) {

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("loginApiV", 1);
        params.put("email", email);
        if (type == 0) {
            params.put("code", param);
        } else if (type == 1) {
            params.put("password", param);
        } else if (type == 2) {
            params.put("emailToken", param);
        }
        params.put("emailWithPwd", type);

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_NEW_LOGIN.url(), params,
                new ResponseHandlerAdapter<LoginResult>(LoginResult.class) {
                    @Override
                    public void onSuccess(LoginResult result, boolean isLocal) {
                        // Only type 1 passes the password on. So type 0 with code "123456" reaches
                        // the dialog and the stored result with "" as the password.
                        onEmailLoginResult(mContext, result, ThirdChannel.EMAIL_LOGIN.getValueInt(), ThirdChannel.EMAIL_LOGIN.getTag(), type, email, type == 1 ? param : "", loginListener);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        UserManager.onResult(loginListener, -2, msg);
                        // Failures here go to loginCheckCallBack, unlike the map-only overload,
                        // which uses loginCallBack.
                        DataAnalyzeUtils.loginCheckCallBack(mContext, "0", ThirdChannel.EMAIL_LOGIN.getTag(), "0", "0", msg);

                    }
                });
    }
}
