/*
 * Holds SDK-wide state in one lazily created instance: the application context, channel config,
 * current login result, the game's result listeners and the flags that decide which options the
 * login dialog shows. Setters mostly return this so the game can chain configuration before login
 * or payment. Each notice method packs a "state" extra (plus others) into an Intent, hands it to
 * the matching listener, reports it through FullBuryUtil and resets a click timestamp in
 * CommonUtils. Successful logins are also written to the history-user cache via
 * updateSdkUserCache. Pay, bind and password-change listeners are cleared after use, so they must
 * be set again before each flow.
 */
package com.misaza.global.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.misaza.global.Config;
import com.misaza.global.OnResultListener;
import com.misaza.global.bean.HistoryUser;
import com.misaza.global.bean.ShareInfo;
import com.misaza.global.constant.SpKeys;
import com.misaza.global.domain.LoginResponse;
import com.misaza.global.listener.IStatusListener;
import com.misaza.global.listener.LoginDlgShowListener;
import com.misaza.global.third.ThirdChannel;
import com.misaza.global.third.domain.LoginResult;
import com.misaza.global.utils.CommonUtils;
import com.misaza.global.utils.ConfigUtil;
import com.misaza.global.utils.ErrorReporter;
import com.misaza.global.utils.FullBuryUtil;
import com.misaza.global.utils.Logger;
import com.misaza.global.utils.ObjectCache;
import com.misaza.global.utils.PurchaseTracker;

import java.util.ArrayList;
import java.util.Map;

/**
 * 单例模式, 全局管理类, 统一管理与跳转程序控制
 * <br/>在进行SDK登录,支付等操作前, 请先进行成员变量设置, 以便SDK能正常工作
 */
public class Global {

	/**
	 * Created on the first getInstance call; nothing here resets it, so the same instance and all
	 * its state live for the whole process.
	 */
	private static Global mInstance;

	/**
	 * 应用全局上下文
	 */
	private Context applicationContext;

	/**
	 * 登录结果回调给游戏的回调对象
	 */
	private OnResultListener mOnLoginListener;
	/**
	 * 支付结果回调给游戏的回调对象
	 */
	private OnResultListener mOnPayListener;

	/**
	 * 绑定结果回调给游戏的回调对象
	 */
	private OnResultListener mOnBindListener;

	/**
	 * 修改密码回调给游戏的回调对象
	 */
	private OnResultListener mOnSuidPasswordListener;

	/**
	 * 账号密码找回结果监听
	 */
	private OnResultListener mOnAccountPasswordListener;

	/**
	 * 登录结果
	 */
	private LoginResponse loginResult;

	/**
	 * Only stored and returned here; no method in this class reads it, and isLogin does not depend
	 * on it.
	 */
	private LoginResult unRegLoginResult;

	/**
	 * 渠道配置信息
	 */
	private Config mConfig;

	/**
	 * 登录框是否显示Qk登录
	 */
	private boolean showQk;

	/**
	 * 登录框是否显示FB登录
	 */
	private boolean showFb;

	/**
	 * 登录框是否显示OPPO登录
	 */
	private boolean showOPPOLogin;

	/**
	 * 登录框是否显示补充协议页面
	 */
	private boolean showProtocol;

	/**
	 * 登录框是否显示Google登录
	 */
	private boolean showGp;

	/**
	 * 登录框是否显示Twitter登录
	 */
	private boolean showTwitter;

	/**
	 * 登录框是否显示LINE登录
	 */
	private boolean showLine;

	/**
	 * 登录框是否显示账号登录
	 */
	private boolean showAccount;

	/**
	 * 登录框是否显示用户名登录
	 */
	private boolean showUname;

	/**
	 * 登录框是否显示注册按钮
	 */
	private boolean showRegister;

	/**
	 * 是否显示游客按钮
	 */
	private boolean showTouristButton = false;

	/**
	 * 是否显示Huawei登录
	 */
	private boolean showHmsLogin;

	/**
	 * 是否显示帮助按钮
	 */
	private boolean showHelpDialog;




	/**
	 * 客服电话，FB粉丝页，客服邮箱
	 */
	private String helpTell;
	/**
	 * Plain values kept for the game to read back; nothing else in this class uses the three help
	 * fields.
	 */
	private String fbFansPage;
	private String helpEmail;

	public String getHelpTell() {
		return helpTell;
	}

	public void setHelpTell(String helpTell) {
		this.helpTell = helpTell;
	}

	public String getFbFansPage() {
		return fbFansPage;
	}

	public void setFbFansPage(String fbFansPage) {
		this.fbFansPage = fbFansPage;
	}

	public String getHelpEmail() {
		return helpEmail;
	}

	public void setHelpEmail(String helpEmail) {
		this.helpEmail = helpEmail;
	}


	/**
	 * 状态监听
	 */
	private IStatusListener statusListener;

	/**
	 * 分享信息
	 */
	private ShareInfo shareInfo;

	/**
	 * 显示登录框的回调
	 */
	private LoginDlgShowListener loginDlgShowListener;

	/**
	 * 用户协议&隐私协议URL
	 */
	private String userAgrUrl;
	private String privacyAgrUrl;
	private String ruleAgrUrl;


	/**
	 * The first null check skips the lock once the instance exists; the second check, inside the
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static Global getInstance() {
		if (mInstance == null) {
			synchronized (Global.class) {
				if (mInstance == null) {
					mInstance = new Global();
				}
			}
		}
		return mInstance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public Global setApplicationContext(Context applicationContext) {
		// A null argument is ignored, so any context set earlier stays in place.
		if (applicationContext == null) {
			return this;
		}
		// Only the application-level context is kept, so the long-lived singleton holds no
		// reference to the Activity or Service passed in.
		this.applicationContext = applicationContext.getApplicationContext();
		return this;
	}

	public LoginResponse getLoginResult() {
		return loginResult;
	}

	public Global setLoginResult(LoginResponse loginResult) {
		// isLogin and both noticeLoginResult variants read this field; a non-null value is what
		// counts as logged in.
		this.loginResult = loginResult;
		return this;
	}

	public LoginResult getUnRegLoginResult() {
		return unRegLoginResult;
	}

	public Global setUnRegLoginResult(LoginResult unRegLoginResult) {
		this.unRegLoginResult = unRegLoginResult;
		return this;
	}

	public Global setConfig(Config config) {
		this.mConfig = config;
		return this;
	}

	public OnResultListener getLoginListener() {
		return mOnLoginListener;
	}

	public Global setOnLoginListener(OnResultListener onLoginListener) {
		this.mOnLoginListener = onLoginListener;
		return this;
	}

	public Global setSuidPasswordListener(OnResultListener onSuidPasswordListener) {
		this.mOnSuidPasswordListener = onSuidPasswordListener;
		return this;
	}

	/**
	 * 是否已登录
	 *
	 * @return true 已登录，false 未登录
	 */
	public boolean isLogin() {
		// Logged in means only that loginResult is non-null; the token inside it is not checked.
		return loginResult == null ? false : true;
	}

	/**
	 * 注销登录，清除缓存
	 *
	 * @param activity 当前Activity
	 * @deprecated 用logout代替
	 */
	@Deprecated
	public void loginOut(Activity activity) {
		    // Clears the stored preference for the current login type, e.g. login type 3 gives key
		    // "hg.account.type.3", before dropping the login result; activity must be non-null
		    // while someone is logged in.
		    if (loginResult != null) {
		    	String key = "hg.account.type." + loginResult.getLoginType();
		        ConfigUtil.writeConfig2SharedPreferences(activity.getApplication(), key, null);
		    }
		    loginResult = null;
	}

	/**
	 * 注销登录，清除缓存
	 *
	 * @param activity 当前Activity
	 */
	public void logout(Activity activity) {
		// Same steps as loginOut: clear the per-type preference key, then null the login result so
		// isLogin returns false.
		if (loginResult != null) {
			String key = "hg.account.type." + loginResult.getLoginType();
			ConfigUtil.writeConfig2SharedPreferences(activity.getApplication(), key, null);
		}
		loginResult = null;
	}

	/**
	 * 是否显示Huawei登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowHmsLogin() {
		return showHmsLogin;
	}

	public Global setShowHmsLogin(boolean showHmsLogin) {
		this.showHmsLogin = showHmsLogin;
		return this;
	}

	/**
	 * 是否显示OPPO登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowOPPOLogin() {
		return showOPPOLogin;
	}

	public Global setShowOPPOLogin(boolean showOPPOLogin) {
		this.showOPPOLogin = showOPPOLogin;
		return this;
	}


	/**
	 * 是否显示Qk登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowQk() {
		return showQk;
	}

	/**
	 * 是否显示fb登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowFb() {
		return showFb;
	}

	/**
	 * 是否显示Protocol页面
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowProtocol() {
		return showProtocol;
	}

	/**
	 * 是否显示G账号登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowGp() {
		return showGp;
	}

	/**
	 * 是否显示twitter登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowTwitter() {
		return showTwitter;
	}

	/**
	 * 是否显示line登录
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowLine() {
		return showLine;
	}


	public boolean isShowAccount() {
		return showAccount;
	}

	public boolean isShowUname() {
		return showUname;
	}

	public boolean isShowRegister() {
		return showRegister;
	}

	/**
	 * 是否显示游客按钮
	 *
	 * @return true 显示，false 不显示
	 */
	public boolean isShowTouristButton() {
		return showTouristButton;
	}

	public Global setShowQk(boolean showQk) {
		this.showQk = showQk;
		return this;
	}

	public Global setShowFb(boolean showFb) {
		this.showFb = showFb;
		return this;
	}

	public Global setShowProtocol(boolean showProtocol) {
		this.showProtocol = showProtocol;
		return this;
	}

	public Global setShowGp(boolean showGp) {
		this.showGp = showGp;
		return this;
	}

	public Global setShowTwitter(boolean showTwitter) {
		this.showTwitter = showTwitter;
		return this;
	}

	public Global setShowLine(boolean showLine) {
		this.showLine = showLine;
		return this;
	}

	public Global setShowAccount(boolean showAccount) {
		this.showAccount = showAccount;
		return this;
	}

	public Global setShowUname(boolean showUname) {
		this.showUname = showUname;
		return this;
	}

	public Global setShowRegister(boolean showRegister) {
		this.showRegister = showRegister;
		return this;
	}

	public boolean isShowHelpDialog() {
		return showHelpDialog;
	}

	public Global setShowHelpDialog(boolean showHelpDialog) {
		this.showHelpDialog = showHelpDialog;
		return this;
	}

	public Global setShowTouristButton(boolean showTouristButton) {
		this.showTouristButton = showTouristButton;
		return this;
	}

	public String getGameId() {
		// With no config set this returns an empty string instead of null, so callers such as
		// saveLoginSuid get "" rather than failing.
		if (mConfig == null)
			return "";
		else
			return mConfig.getGameId();
	}

	public String getProductKey() {
		// Unlike getGameId, this has no null check, so setConfig must be called first or a
		// NullPointerException is thrown.
		return mConfig.getProductKey();
	}

	public String getProductCode() {
		if (mConfig == null)
			return "";
		else
			return mConfig.getProductCode();
	}

	public String getProjectId() {
		if (mConfig == null)
			return "";
		else
			return mConfig.getProjectId();
	}

	/**
	 * 获取三方渠道的配置信息
	 */
	public Map<String, Object> getThirdConfig() {
		// Like getProductKey, this requires setConfig to have been called first.
		return mConfig.getThirdConfig();
	}

	public Global setOnPayListener(OnResultListener onPayListener) {
		this.mOnPayListener = onPayListener;
		return this;
	}

	public Global setOnBindListener(OnResultListener onBindListener) {
		this.mOnBindListener = onBindListener;
		return this;
	}

	public Global setAccountPasswordListener(OnResultListener onAccountPasswordListener) {
		this.mOnAccountPasswordListener = onAccountPasswordListener;
		return this;
	}

	public IStatusListener getStatusListener() {
		return statusListener;
	}
	
	public Global setStatusListener(IStatusListener statusListener) {
		this.statusListener = statusListener;
		return this;
	}

	/**
	 * 获取分享信息
	 *
	 * @return 分享信息
	 */
	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo info) {
		this.shareInfo = info;
	}

	
	/**
	 * 方法功能:通过全局回调通知游戏：登录成功, 失败或取消
	 */
	public void noticeLoginResult() {
		// With no arguments, the state is derived from loginResult alone: null gives -1, otherwise
		// 0 with uid, token and userType extras and a history-cache update. Nothing is reported or
		// cached when no login listener is set. The finally block resets the login click timestamp
		// in every case, even if the callback throws.
		try {
			Logger.d("hgsdk", "noticeLoginResult");
			if (mOnLoginListener != null) {
				Intent data = new Intent();
				String msg = "";
				if (loginResult == null) {
					data.putExtra("state", -1);
					msg = "";
					FullBuryUtil.buryCallback(applicationContext, "login", String.valueOf(-1), msg);
				} else {
					data.putExtra("state", 0);
					data.putExtra("uid", loginResult.getSuid());
					data.putExtra("token", loginResult.getAccessToken());
					data.putExtra("userType", loginResult.getLoginType());

					msg = "type:" + loginResult.getLoginType();
					HistoryUser userInfo = new HistoryUser();
					userInfo.suid = loginResult.getSuid();
					loginResult.getAccessToken();
					userInfo.loginType = loginResult.getLoginType();
					userInfo.username = loginResult.getUsername();
					if (loginResult.getThirdLoginInfo() != null) {
						userInfo.thirdAccessToken = loginResult.getThirdLoginInfo().getAccessToken();
						userInfo.thirdOpenId = loginResult.getThirdLoginInfo().getOpenId();
					}
					userInfo.extInfo = loginResult.getExtInfo();
					updateSdkUserCache(userInfo);

					FullBuryUtil.buryCallback(applicationContext, "login", String.valueOf(0), msg);
				}
				mOnLoginListener.onResult(data);
			}
		} finally {
			CommonUtils.sLastClickLoginTimeStamp = 0L;
		}
	}

	
	/**
	 * 方法功能:通过全局回调通知游戏：登录成功, 失败或取消
	 */
	public void noticeLoginResult(int state, String msg) {
		// Passes the caller's state and msg through unchanged; uid, token, type and pwdStatus
		// extras are added only when a login result exists, and persistence happens only for state
		// 0.
		try {
			if (mOnLoginListener != null) {
				Intent data = new Intent();
				data.putExtra("state", state);
				data.putExtra("msg", msg);
				if (loginResult != null) {
					data.putExtra("uid", loginResult.getSuid());
					data.putExtra("token", loginResult.getAccessToken());
					data.putExtra("userType", loginResult.getLoginType());
					data.putExtra("pwdStatus", loginResult.getPwdStatus());
					Logger.d("hgsdk", "noticeLoginResult status:" + state + ",loginType:" + loginResult.getLoginType());
					if (state == 0) {
						// For a successful login, stores the suid under the current game id and
						// the login type and suid as separate preference keys before the history
						// cache is updated.
						ConfigUtil.saveLoginSuid(applicationContext, getInstance().getGameId(), loginResult.getSuid());
						ConfigUtil.writeConfig2SharedPreferences(applicationContext, SpKeys.LOGIN_TYPE, loginResult.getLoginType());
						ConfigUtil.writeConfig2SharedPreferences(applicationContext, SpKeys.LOGIN_SUID, loginResult.getSuid());

						HistoryUser userInfo = new HistoryUser();
						userInfo.suid = loginResult.getSuid();
						loginResult.getAccessToken();
						userInfo.loginType = loginResult.getLoginType();
						userInfo.username = loginResult.getUsername();
						if (loginResult.getThirdLoginInfo() != null) {
							userInfo.thirdAccessToken = loginResult.getThirdLoginInfo().getAccessToken();
							userInfo.thirdOpenId = loginResult.getThirdLoginInfo().getOpenId();
						}
						userInfo.extInfo = loginResult.getExtInfo();
						updateSdkUserCache(userInfo);

						// The first-launch rule runs only when the tourist button is off. While
						// hgIsFirstLaunch is 0, a first login that is not a tourist login and has
						// no stored suid hides the tourist option. Example: flag 0, Facebook
						// login, empty suid gives setHideTourist, then the flag is written to 1.
						// The flag is written to 1 whenever it was 0, so the check runs at most
						// once per stored preferences.
						String suid = ConfigUtil.getSuid(applicationContext, getInstance().getGameId());
						if (!getInstance().isShowTouristButton()) {
							int isFirstLaunch = ConfigUtil.readConfigFromSharedPreferences(applicationContext, "hgIsFirstLaunch", 0);
							Logger.d("hgsdk", "noticeLoginResult isFirstLaunch:" + isFirstLaunch);
							if (isFirstLaunch == 0) {
								//首次启动时第一次登录的不是游客且没有保存的suid，则隐藏游客
								if(loginResult.getLoginType() != ThirdChannel.TOURIST.getValueInt()){
									if(TextUtils.isEmpty(suid)){
										Logger.d("hgsdk", "isFirstLaunch if write and set");
									CommonUtils.setHideTourist();
								}
								}
							ConfigUtil.writeConfig2SharedPreferences(applicationContext, "hgIsFirstLaunch", 1);
							}
						}
					}
					// Reported for every state, but only when a login result exists; with a null
					// result this variant sends the callback without any report.
					FullBuryUtil.buryCallback(applicationContext, "login", String.valueOf(state), "type:" + loginResult.getLoginType());
				}
				mOnLoginListener.onResult(data);
			}
		} finally {
			CommonUtils.sLastClickLoginTimeStamp = 0L;
		}
	}

	/**
	 * 通过全局回调通知游戏：支付结果
	 *
	 * @param errorCode 错误码
	 * @param errorMsg    错误信息
	 */
	public void noticePayResult(int errorCode, String errorMsg) {
		// Codes 0 and 1 carry errorMsg as an "order" extra, and every other code carries it as
		// "msg". Example: code 1 with "A123" sends order=A123 and keeps the listener; code 2 sends
		// msg and clears it.
		try {
			if (mOnPayListener != null) {
				Intent data = new Intent();
				data.putExtra("state", errorCode);
				if (errorCode == 0 || errorCode == 1) {
					data.putExtra("order", errorMsg);
				} else {
					data.putExtra("msg", errorMsg);
				}
				mOnPayListener.onResult(data);
			}
		} finally {
			// The finally block always resets the pay click timestamp and reports the result, even
			// when no listener was set. The listener survives only code 1, which lets a later
			// notice reach the same listener.
			CommonUtils.sLastClickPayTimeStamp = 0L;
			String msg = "msg:" + errorMsg;
			FullBuryUtil.buryCallback(applicationContext, "pay", String.valueOf(errorCode), msg);
			if(errorCode != 1){
				mOnPayListener = null;
			}
		}
	}

	public void noticePaySuccess(String order, double price, String currency){
		// Purchase tracking and reporting happen only when a pay listener is present, after the
		// game's callback; the listener is always cleared afterwards.
		try {
			if (mOnPayListener != null) {
				Intent data = new Intent();
				data.putExtra("state", 0);
				data.putExtra("order", order);
				mOnPayListener.onResult(data);
				PurchaseTracker.getInstance().trackPurchase(order, price, currency);
				String msg = "msg:" + order + ",amount:"+price+",currency:"+currency;
				FullBuryUtil.buryCallback(applicationContext, "pay", String.valueOf(0), msg);
			}
		} finally {
			CommonUtils.sLastClickPayTimeStamp = 0L;
			mOnPayListener = null;
		}
	}

	/**
	 * 方法功能:通过全局回调通知游戏：修改密码结果
	 *
	 * @param data intent
	 */
	public void noticeSuidPasswordResult(Intent data) {
		// One-shot: the password-change listener is cleared whether or not it was set or its
		// callback threw.
		try {
			if (mOnSuidPasswordListener != null) {
				mOnSuidPasswordListener.onResult(data);
			}
		} finally {
			mOnSuidPasswordListener = null;
		}
	}

	/**
	 * 方法功能:通过全局回调通知游戏：绑定结果
	 *
	 * @param state      状态
	 * @param otherToken 消息
	 * @param thirdType  用户类型
	 */
	public void noticeBindResult(int state, String otherToken, int thirdType) {
		// Bind result is sent as state, otherToken under "msg" and thirdType under "userType"; a
		// successful bind (state 0) hides the tourist option after the callback, and the listener
		// is always cleared.
		try {
			if (mOnBindListener != null) {
				Intent data = new Intent();
				data.putExtra("state", state);
				data.putExtra("msg", otherToken);
				data.putExtra("userType", thirdType);
				mOnBindListener.onResult(data);
				if (state == 0) {
					Logger.d("hgsdk", "noticeBindResult...success");
					CommonUtils.setHideTourist();
				}
			}
		} finally {
			mOnBindListener = null;
		}
	}

	/**
	 * 方法功能:通过全局回调通知游戏：找回密码结果
	 *
	 * @param data intent
	 */
	public void noticeAccountPasswordResult(Intent data) {
		// Unlike the other result listeners, this one is not cleared, so it receives every later
		// account-password notice until replaced.
		if (mOnAccountPasswordListener != null) {
			mOnAccountPasswordListener.onResult(data);
		}
	}

	/**
	 * 用新的登录结果更新当前登录结果的类型、uid和suid
	 */
	public void updateLoginResult(LoginResponse newResult) {
		// Copies only login type, uid and suid onto the existing result; token and other fields
		// stay as they were. A non-null argument requires a current login result, or this throws.
		if (newResult != null) {
			loginResult.setLoginType(newResult.getLoginType());
			loginResult.setUid(newResult.getUid());
			loginResult.setSuid(newResult.getSuid());
		}
	}

	public String getUserAgrUrl() {
		return userAgrUrl;
	}

	public void setUserAgrUrl(String userAgrUrl) {
		this.userAgrUrl = userAgrUrl;
	}

	public String getPrivacyAgrUrl() {
		return privacyAgrUrl;
	}

	public void setPrivacyAgrUrl(String privacyAgrUrl) {
		this.privacyAgrUrl = privacyAgrUrl;
	}

	
	/**
	 * 设置登录框显示的回调监听器
	 */
	public Global setLoginDlgShowListener(LoginDlgShowListener loginListener) {
		this.loginDlgShowListener = loginListener;
		return this;
	}

	/**
	 * 通知登录框是否显示了
	 */
	public void noticeLoginDialogShow(Boolean isShow) {
		// The value is passed through as is, including null, and is dropped when no dialog
		// listener is set.
		if (loginDlgShowListener != null) {
			loginDlgShowListener.onResult(isShow);
		}
	}

	public String getRuleAgrUrl() {
		return ruleAgrUrl;
	}

	public void setRuleAgrUrl(String ruleAgrUrl) {
		this.ruleAgrUrl = ruleAgrUrl;
	}

	/**
	 * 更新历史登录缓存
	 */
	public void updateSdkUserCache(HistoryUser userInfo) {
		// Entries are matched on both loginType and suid, so the same suid under two login types
		// counts as two history users. Any exception is caught and reported, so a cache failure
		// never stops the login callback that called this.
		try {
			Logger.d("hgsdk", "updateSdkUserCache suid:" + userInfo.suid);
			ArrayList<HistoryUser> historyList = CommonUtils.getHistoryUserList(getApplicationContext());
			// A missing stored list is treated as empty, so the first login creates a one-entry
			// list.
			if (historyList == null) {
				historyList = new ArrayList<HistoryUser>();
			}
			// The first pass only records whether a match exists; the next loops choose between
			// refreshing and appending.
			boolean isExist = false;
			for (int i = 0; i < historyList.size(); i++) {
				if (historyList.get(i).loginType == userInfo.loginType && historyList.get(i).suid.equals(userInfo.suid)){
					isExist = true;
					break;
				}
			}
			if (isExist) {
				// Every matching entry is selected and gets the current time, and all others are
				// deselected, so the last-used account is the selected one.
				for (int i = 0; i < historyList.size(); i++) {
					if (historyList.get(i).loginType == userInfo.loginType && historyList.get(i).suid.equals(userInfo.suid)){
						historyList.get(i).selected = true;
						historyList.get(i).lastLoginTime = System.currentTimeMillis();
					}else {
						historyList.get(i).selected = false;
					}
				}
			} else {
				// No entry matches here, so every existing entry is deselected and the new user is
				// appended at the end as the selected, most recent login.
				for (int i = 0; i < historyList.size(); i++) {
					if (historyList.get(i).loginType != userInfo.loginType || !historyList.get(i).suid.equals(userInfo.suid)){
						historyList.get(i).selected = false;
					}
				}
				userInfo.selected = true;
				userInfo.lastLoginTime = System.currentTimeMillis();
				historyList.add(userInfo);
			}
			// The whole list is written back under "loginSwitchAccount", replacing the earlier
			// cached list.
			ObjectCache.get(getApplicationContext()).put("loginSwitchAccount", historyList);
			// A display name is saved for the suid only when a non-empty username is present.
			if(!TextUtils.isEmpty(userInfo.username)) {
				ConfigUtil.saveThirdDisplayName(getApplicationContext(), userInfo.suid, userInfo.username);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e);

		}
	}
}
