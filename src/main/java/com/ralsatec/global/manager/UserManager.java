/*
 * Account operations that report back through listeners or Global notices rather than through UI.
 * They cover querying bind state, resetting tourist accounts, uploading role info and finishing
 * registration of a pending third-party login. Most read the current login from Global, post its
 * access token asynchronously, and turn the reply into a state code: 0 for success and -2 for
 * failure. Without the login they need, they return early, uploadRoleInfo silently and the others
 * with a -2 notice.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;

import java.util.HashMap;

public class UserManager {

    private static final String TAG = "hgsdk." + UserManager.class.getName();

    /**
     * The reply Intent always carries "state" and "msg". On success it also carries "bindState"
     * with the status JSON string. When nobody is logged in, -2 with the LOGIN_FIRST message is
     * returned at once and no request is sent. The listener may be null, in which case results are
     * dropped.
     */
    public static void getBindState(Activity activity, final OnResultListener listener) {
        if (Global.getInstance().getLoginResult() == null) {
            Intent result = new Intent();
            result.putExtra("state", -2);
            result.putExtra("msg", ErrorCode.LOGIN_FIRST.getCodeAndMessage(activity));
            if (listener != null) {
                listener.onResult(result);
            }
            return;
        }
        ResponseHandler<BindStatus> responseHandler = new ResponseHandler<BindStatus>() {

            @Override
            public void onFailure(int code, String msg) {
                Intent result = new Intent();
                result.putExtra("state", -2);
                result.putExtra("msg", msg);
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public BindStatus getResponseResultObject() {
                // The server reply is read into a fresh BindStatus.
                return new BindStatus();
            }

            @Override
            public void onSuccess(BindStatus status, boolean isFromCache) {

                Intent result = new Intent();
                result.putExtra("state", 0);
                result.putExtra("msg", status.getMsg());
                result.putExtra("bindState", status.getJsonStr());
                if (listener != null) {
                    listener.onResult(result);
                }
            }

        };
        String accessToken = Global.getInstance().getLoginResult().getAccessToken();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", accessToken);
        ConnectionUtils.doAsyncPostRequest(activity, URLConstants.URL.QUERY_BIND.url(), paramsMap, responseHandler);

    }

    /**
     * Forwards to Global and swallows any Throwable it raises, so a failing notice cannot escape
     * into the response handler that called it.
     */
    private static void noticeResult(int code, String msg) {
        try {
            Global.getInstance().noticeNoUiResult(code, msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * When nobody is logged in, this reports -2 with the PAY_NEED_LOGIN message. Otherwise it
     * posts the token to TOURIST_RESET. Server code 0 reports 0; any other code or a network
     * failure reports -2 with the message.
     */
    public static void resetAllAccountWithSuccess(final Activity mActivity, final OnResultListener onResultListener) {
        Log.d(TAG, "resetAllAccountWithSuccess....start");
        final Global global = Global.getInstance();
        boolean isLogin = global.isLogin();
        if (!isLogin) {
            Log.d(TAG, "resetAllAccountWithSuccess....is not login");
            global.noticeResetResult(-2, ErrorCode.PAY_NEED_LOGIN.getCodeAndMessage(), onResultListener);
            return;
        }
        String accessToken = global.getLoginResult().getAccessToken();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", accessToken);
        ConnectionUtils.doAsyncPostRequest(mActivity, URLConstants.URL.TOURIST_RESET.url(), paramsMap, new ResponseHandlerAdapter<Result>(Result.class) {

            @Override
            public void onSuccess(Result result, boolean isFromCache) {
                Log.d(TAG, "resetAllAccountWithSuccess....back..onSuccess...:" + result.getCode() + " msg:" + result.getMsg());
                if (result.getCode() == 0) {
                    // All caches are removed before the listener hears of success, so the listener
                    // already sees the reset state.
                    CommonUtils.removeAllCacheAfterReset(mActivity);
                    global.noticeResetResult(0, result.getMsg(), onResultListener);
                } else {
                    global.noticeResetResult(-2, result.getMsg(), onResultListener);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "resetAllAccountWithSuccess....back..onFailure...:" + code + " err:" + msg);
                global.noticeResetResult(-2, msg, onResultListener);
            }
        });
    }


    /**
     * 上传角色信息
     */
    public static void uploadRoleInfo(final Activity mActivity, RoleInfo roleInfo) {
        // A null role or a missing login sends nothing. Otherwise the token, login type and role
        // fields are posted, and both reply callbacks are left empty.
        if (roleInfo == null) {
            return;
        }
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult == null) {
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", loginResult.getAccessToken());
        paramsMap.put("userType", loginResult.getLoginType());
        paramsMap.put("serverId", roleInfo.getServerId());
        paramsMap.put("roleId", roleInfo.getRoleId());
        paramsMap.put("roleName", roleInfo.getRoleName());
        paramsMap.put("roleLevel", roleInfo.getRoleLevel());
        paramsMap.put("serverName", roleInfo.getServerName());
        ConnectionUtils.doAsyncPostRequest(mActivity, URLConstants.URL.UPLOAD_ROLE_INFO.url(), paramsMap, new ResponseHandlerAdapter<Result>(Result.class) {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(Result result, boolean isFromCache) {

            }

        });
    }


    /**
     * Registers the pending unregistered third-party login by posting it like checkThirdData does.
     * On success the reply becomes the Global login result and 0 is noticed. Both outcomes clear
     * the pending result, so a repeat call with nothing pending notices -2 with a null message.
     */
    public static void registerAount(Activity activity) {
        final LoginResult unRegLoginResult = Global.getInstance().getUnRegLoginResult();
        if (unRegLoginResult == null) {
            noticeResult(-2, null);
            return;
        }
        final String extraObj = LoginUIManager.getThirdLoginExtra(unRegLoginResult);
        ConnectionUtils.doAsyncPostRequest(activity, URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(unRegLoginResult.getChannel().getValueInt(), unRegLoginResult.getAccessToken(), unRegLoginResult.getOpenId(), extraObj),
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {

                    @Override
                    public void onFailure(int code, String msg) {
                        noticeResult(-2, msg);
                        Global.getInstance().setUnRegLoginResult(null);
                    }

                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return LoginUIManager.getAutoLoginResult(unRegLoginResult, unRegLoginResult.getChannel().getValueInt(), extraObj);
                    }


                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean isFromCache) {
                        Global.getInstance().setLoginResult(result);
                        noticeResult(0, result.getMsg());
                        Global.getInstance().setUnRegLoginResult(null);
                    }

                }
        );
    }

    /**
     * Sends the same "state" and "msg" Intent shape as the other methods. It does nothing when the
     * listener is null.
     */
    public static void onResult(OnResultListener listener, int state, String msg) {
        if (listener != null) {
            Intent result = new Intent();
            result.putExtra("state", state);
            result.putExtra("msg", msg);
            listener.onResult(result);
        }
    }
}
