/*
 * Wraps the SDK's server calls behind a lazily created singleton. Each method puts its inputs into
 * a HashMap of form parameters and passes it, with an endpoint from URLConstants, to
 * ConnectionUtils.doAsyncPostRequest. The call returns at once and the outcome arrives later on
 * the given handler. The email calls attach the access token of the current login held by Global,
 * or an empty string, and turn the parsed Result into IStatusListener callbacks. Tourist login
 * wraps the server's LoginResult in a channel login result for OnLoginListener and records a
 * first-launch flag.
 */
package com.ralsatec.global.httplibrary;

import android.app.Activity;
import android.content.Context;

import com.ralsatec.global.bean.GpAgeSignalBean;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.HelpInfo;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.PayTypePreResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.InitManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpApi {

	private static final String TAG = "hgsdk." + InitManager.class.getName();
	private Context mContext;

	/**
	 * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private volatile static HttpApi instance;

	private HttpApi() {
	}

	/**
	 * The unsynchronized null test skips the lock once the instance exists; the second test inside
	 * the lock stops two threads that both saw null from creating two instances.
	 */
	public static HttpApi getInstance() {
		if (instance == null) {
			synchronized (HttpApi.class) {
				if (instance == null) {
					instance = new HttpApi();
				}
			}
		}
		return instance;
	}

	public void initSDK(Context context, ResponseHandler<HelpInfo> handler) {

		HashMap<String, Object> params = new HashMap<>();
		// The server receives the MD5 of the app's signing information as smd5, and the handler
		// parses the response into HelpInfo.
		params.put("smd5", CommonUtils.getSignMd5Str(context));

		ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.INIT.url(),
				params, handler);
	}

	public void payTypePre(Context context, String propId, String userRegion,
                           ResponseHandlerAdapter<PayTypePreResult> handler) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("propId", propId);	
		params.put("userRegion", userRegion);

		ConnectionUtils.doAsyncPostRequest(context,
				URLConstants.URL.PAY_PRE_LOGIC.url(), params, handler);
	}

	public void usaAgeVerify(Context context, JSONObject extra, ResponseHandlerAdapter<GpAgeSignalBean> handler) {
		HashMap<String, Object> params = new HashMap<>();
		// extra must not be null, since toString() is called on it; the whole JSON object travels
		// as one string parameter.
		String jsonString = extra.toString();
		params.put("extra", jsonString);

		ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.USA_AGE_VERIFY.url(),
				params, handler);
	}

	/**
	 * 发送邮箱验证码
	 * @param context
	 * @param fromType
	 * @param listener
	 */
	public void sendEmailVerifyCode(Context context, String emailAddr, int fromType, final IStatusListener listener){
		HashMap<String, Object> params = new HashMap<>();
		params.put("apiVersion", "1");
		String api = URLConstants.URL.EMAIL_SEND_VERIFY_CODE.url();
		params.put("email",emailAddr);
		// 未匹配任何类型时默认为 updateCode
		String emailType = "updateCode";

		// The checks run in order and the first match wins, so a fromType accepted by several
		// predicates gets the earliest label; for example, one that is both a bind type and a
		// register type is sent as bindCode.
		if (EmailConstants.isBind(fromType) || EmailConstants.isNoUiBind(fromType)) {
			emailType = "bindCode";
		} else if (EmailConstants.isUnbind(fromType)) {
			emailType = "unbindCode";
		} else if (EmailConstants.isChangeBind(fromType)) {
			emailType = "emailChangeBind";
		} else if (EmailConstants.isRegister(fromType)) {
			emailType = "verifyCode";
		} else if (EmailConstants.isEmailCodeLogin(fromType)) {
			emailType = "loginCode";
		} else if (EmailConstants.isEmailSetPwd(fromType)) {
			emailType = "setPwdCode";
		} else if (EmailConstants.isEmailUpdatePwd(fromType)) {
			emailType = "updateCode";
		} else if (EmailConstants.isEmailLongVerify(fromType)) {
			emailType = "securityCode";
		}

		LoginResult loginResult = Global.getInstance().getLoginResult();
		// Without a login the key is still sent with an empty value, so the request always carries
		// accessToken.
		if(loginResult != null) {
			 String accessToken = loginResult.getAccessToken();
			 params.put("accessToken",accessToken);
		}else{
			params.put("accessToken","");
		}

		params.put("emailType",emailType);

		ConnectionUtils.doAsyncPostRequest(context, api,
				params, new ResponseHandlerAdapter<Result>(Result.class) {
					@Override
					public void onFailure(int statusCode, String err) {

						Logger.d(TAG, "sendEmailVerifyCode.onFailure...statusCode:" + statusCode + "..err:"+err);
						listener.onFailed(err);
					}

					// The result code is only logged; whatever reaches onSuccess is reported to
					// the listener as success, and failures pass only the error text to onFailed.
					@Override
					public void onSuccess(Result result, boolean isCache) {

						Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() +"..result.msg:"+result.getMsg());
						listener.onSuccess();
					}

				});

	}

	/**
	 * 更换绑定邮箱时获取验证码
	 * @param context
	 * @param oldEmail 原老邮箱地址
	 * @param newEmail 新邮箱
	 * @param cToken
	 * @param fromType
	 * @param listener
	 */
	public void getBindNewEmailCode(Context context,String oldEmail,String newEmail, String cToken,int fromType, final IStatusListener listener) {
		if (!EmailConstants.isChangeBindAgain(fromType)) {
			EmailConstants.isChangeBind(fromType);
		}
        HashMap<String, Object> params = new HashMap<>();
        params.put("newEmail", newEmail);
        params.put("oldEmail", oldEmail);
        params.put("cToken", cToken);
		LoginResult loginResult = Global.getInstance().getLoginResult();
		if(loginResult != null) {
			 String accessToken = loginResult.getAccessToken();
			params.put("accessToken",accessToken);
		}else{
			params.put("accessToken","");
		}
		String api = URLConstants.URL.EMAIL_CHANGE_BIND_VERIFY_CODE.url();

		// Handled the same way as sendEmailVerifyCode: the status code is only logged on failure,
		// and the result code does not affect which listener callback runs.
		ConnectionUtils.doAsyncPostRequest(context, api,
				params, new ResponseHandlerAdapter<Result>(Result.class) {
					@Override
					public void onFailure(int statusCode, String err) {

						Logger.d(TAG, "getBindNewEmailCode.onFailure...statusCode:" + statusCode + "..err:"+err);
						listener.onFailed(err);
					}

					@Override
					public void onSuccess(Result result, boolean isCache) {

						Logger.d(TAG, "getBindNewEmailCode.onSuccess...result.code:" + result.getCode() +"..result.msg:"+result.getMsg());
						listener.onSuccess();

					}

				});

	}

	public void goTouristLogin(final Activity mActivity, HashMap<String, Object> params, final OnLoginListener loginListener) {
		ResponseHandlerAdapter<LoginResult> responseHandlerAdapter = new ResponseHandlerAdapter<LoginResult>(
				LoginResult.class) {
			@Override
			public void onFailure(int statuscode, String failedInfo) {
				Logger.d("hgsdk", "login onFailure");
				loginListener.onLoginFailed(ThirdChannel.TOURIST, failedInfo);
			}

			@Override
			public void onSuccess(LoginResult loginResult, boolean isCache) {
				Logger.d("hgsdk", "login onSuccess");
				com.ralsatec.global.third.domain.LoginResult result = new com.ralsatec.global.third.domain.LoginResult(ThirdChannel.TOURIST);
				// The server's LoginResult goes under the key login_result inside a channel result
				// tagged TOURIST, so the listener can read it back by that key.
				result.putExtra("login_result", loginResult);
				loginListener.onLoginSucceed(ThirdChannel.TOURIST, result);

				// Runs after the listener has been told of success: the stored flag reads as 0
				// when absent and is set to 1 once, so later launches see 1.
				int firstLanuch= ConfigUtil.readConfigFromSharedPreferences(mActivity, "hgIsFirstLaunch", 0);
				if(firstLanuch == 0){
					ConfigUtil.writeConfig2SharedPreferences(mActivity, "hgIsFirstLaunch", 1);
				}
			}
		};

		String url = URLConstants.URL.TOURIST_LOGIN.url();
		ConnectionUtils.doAsyncPostRequest(mActivity, url, params, responseHandlerAdapter);
	}
}
