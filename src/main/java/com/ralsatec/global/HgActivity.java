/*
 * Runs one SDK flow per launch (login, bind, pay, account switch, password dialogs or a tip),
 * chosen by the integer stored under K_TYPE. The static start overloads build the Intent and start
 * it on the main thread. If they are called from another thread, they post it through a Handler on
 * the context's main looper. onCreate reads the type, finishes at once when it is absent, and
 * hands off to DialogStack, LayoutStack, LoginNoUIManager or CommonUtils. Lifecycle, result and
 * permission callbacks are forwarded to DialogStack, ThirdController and LayoutStack in that
 * order. The value of the type field when the activity is destroyed decides which result onDestroy
 * reports through Global.
 */
package com.ralsatec.global;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalConfig;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.manager.LoginCacheManager;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.ui.dialog.AccountCancellatingTipDialog;
import com.ralsatec.global.ui.dialog.AccountPsdLogin;
import com.ralsatec.global.ui.dialog.LoginSucceedTip;
import com.ralsatec.global.ui.dialog.SuidPsdLogin;
import com.ralsatec.global.ui.dialog.XsollaIndexDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.IActivity;
import com.ralsatec.global.ui.dialog.newui.AccountCenterNewDialog;
import com.ralsatec.global.ui.dialog.newui.AccountCenterSUIDPwdDialog;
import com.ralsatec.global.ui.layout.PayIndexLayout;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.MultiLanguageUtils;

public class HgActivity extends BaseActivity implements IActivity {

    /**
     * Values for the K_TYPE extra; onCreate dispatches on them, and onDestroy reports only for the
     * login-family types, V_TYPE_BIND and V_TYPE_LOGIN_SUCCESS_TIP.
     */
    public static final int V_TYPE_LOGIN = 0;//登录
    public static final int V_TYPE_BIND = 1;//绑定
    public static final int V_TYPE_PAY = 2;//支付
    public static final int V_TYPE_LOGIN_NOUI = 3;//直接登录，无UI
    public static final int V_TYPE_BIND_NOUI = 4;//直接绑定，无UI
    public static final int V_TYPE_SWITCH_ACCOUNT = 5;//直接切换账号，无UI
    public static final int V_TYPE_SWITCH_ACCOUNT_LOGIN = 6;//用已有的登录代码切换账号
    public static final int V_TYPE_SUID_PASSWORD_LOGIN = 7;
    public static final int V_TYPE_SET_SUID_PASSWORD = 8;
    public static final int V_TYPE_ACCOUNT_PASSWORD_LOGIN = 9;
    public static final int V_TYPE_LOGIN_HISTORY = 10;
    public static final int V_TYPE_FLOAT_BIND = 11;
    public static final int V_TYPE_PAY_XSOLLA = 12;//Xsolla支付页面
    public static final int V_TYPE_EMAIL_BIND = 13;
    public static final int V_TYPE_LOGIN_SUCCESS_TIP = 14;
    public static final int V_TYPE_LOGIN_OWN_NOUI = 15;
    public static final int V_TYPE_ACCOUNT_CANCEL_TIP = 16;
    public static final int V_TYPE_LOGIN_OWN_NOUI_V2 = 17;
    public static final int V_TYPE_LOGIN_NOUI_THIRD_QUICK_LOGIN = 18;

    /**
     * Extra keys shared by the start overloads and onCreate; K_DATA, K_OUT and K_CPUID are also
     * passed on as dialog parameter names.
     */
    public static final String K_TYPE = "type";
    public static final String K_THIRD = "third";
    public static final String K_DATA = "data";
    public static final String K_CPUID = "cpUid";
    public static final String K_OUT = "isOut";
    public static final String K_PARAMS = "params";
    public static final String K_LOGIN = "isLogin";

    public static boolean isLoginPage = false;
    /**
     * Starts as the K_TYPE extra, but goLogin overwrites it with V_TYPE_LOGIN and the
     * updateTypeListener callbacks replace it with a parsed number, so onDestroy may report a
     * different flow than the one launched.
     */
    private int type;

    /**
     * The trailing null resolves to the Parcelable overload because an int parameter cannot take
     * null, so no K_DATA or K_THIRD extra is set and onCreate reads K_THIRD as 0.
     */
    public static void start(Context context, int type) {
        if (type == V_TYPE_LOGIN_HISTORY || type == V_TYPE_SWITCH_ACCOUNT_LOGIN) {
            DataAnalyzeUtils.mCSessionPlus(context,false);
        }
        start(context, type, null);
    }

    /**
     * Only V_TYPE_SWITCH_ACCOUNT counts a session here; the third-party channel number goes under
     * K_THIRD for the no-UI login, bind and switch cases.
     */
    public static void start(final Context mContext, final int type, final int third) {
        if (type==V_TYPE_SWITCH_ACCOUNT) {
            DataAnalyzeUtils.mCSessionPlus(mContext,false);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HgActivity.class);
                intent.putExtra(K_TYPE, type);
                intent.putExtra(K_THIRD, third);
                mContext.startActivity(intent);
            }
        };
        // Runs inline on the UI thread; otherwise posts, so startActivity is only ever called on
        // the main looper and the caller returns before the activity starts.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(mContext.getMainLooper()).post(runnable);
        }
    }

    /**
     * The varargs are stored as a String array under K_PARAMS, which the two own no-UI login types
     * read back with getStringArrayExtra.
     */
    public static void start(final Context mContext, final int type, final int third, final String... params) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HgActivity.class);
                intent.putExtra(K_TYPE, type);
                intent.putExtra(K_THIRD, third);
                intent.putExtra(K_PARAMS, params);
                mContext.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(mContext.getMainLooper()).post(runnable);
        }
    }

    /**
     * A null param leaves out K_DATA, so getParcelableExtra in onCreate returns null and that null
     * is handed to the bind or pay screens.
     */
    public static void start(final Context mContext, final int type, final Parcelable param) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HgActivity.class);
                intent.putExtra(K_TYPE, type);
                if (param != null) {
                    intent.putExtra(K_DATA, param);
                }
                mContext.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(mContext.getMainLooper()).post(runnable);
        }
    }

    /**
     * Used for the pay dialog case that forwards K_OUT and K_CPUID into its parameters; cpUid may
     * be null and isOut defaults to false when read back.
     */
    public static void start(final Context mContext, final int type, final Parcelable param, final String cpUid, final boolean isOut) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HgActivity.class);
                intent.putExtra(K_TYPE, type);
                intent.putExtra(K_OUT, isOut);
                intent.putExtra(K_CPUID, cpUid);
                if (param != null) {
                    intent.putExtra(K_DATA, param);
                }
                mContext.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(mContext.getMainLooper()).post(runnable);
        }
    }

    /**
     * Taps that reach the content root without being consumed by a child view send a tracking
     * event tagged with the launch type, for example "2" for pay.
     */
    private void trackRootViewClick(final String type) {
        if (getWindow() != null) {
            View rootView = getWindow().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackEvent.T(HgActivity.this, "g_c_click_blank_hg_act", "type", type);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 is the default returned when no type extra exists; such a launch finishes
        // immediately, before any tracking or screen is shown.
        type = intent.getIntExtra(K_TYPE, -1);
        if (type == -1) {
            finish();
            return;
        }

        // The type is sent as a decimal string, such as "12" for the pay dialog case.
        DataAnalyzeUtils.callHgActivityType(this,type + "");
        trackRootViewClick(type + "");

        MultiLanguageUtils.doCacheInit(this);
        // May be null, depending on which start overload was used.
        Parcelable data = intent.getParcelableExtra(K_DATA);
        switch (type) {
            case V_TYPE_LOGIN:
                goLogin();
                break;
            case V_TYPE_BIND:
                goToBind(data, false);
                break;
            case V_TYPE_PAY:
                // Paying needs a logged-in user; without one the activity closes with nothing
                // shown and, since type is V_TYPE_PAY, onDestroy reports nothing.
                if (Global.getInstance().getLoginResult() == null) {
                    finish();
                    return;
                }
                if (Global.getInstance().isUseAgeVerify()){//年龄验证
                    GoogleUtil.startGoogleAgeSignal(this);
                }
                // Pay uses LayoutStack rather than DialogStack, so onBackPressed lets this layout
                // stack consume back presses first.
                LayoutStack.startLayout(this, PayIndexLayout.class, LayoutStack.createParams().putNew("key_overlay", true).putNew(K_DATA, data));
                break;

            case V_TYPE_LOGIN_NOUI:
                LoginNoUIManager.loginV2(this, intent.getIntExtra(K_THIRD, 0));
                break;

            case V_TYPE_BIND_NOUI:
                // This local shadows the type field, which keeps V_TYPE_BIND_NOUI; the channel
                // number is read from K_THIRD with 0 as the default.
                int type = intent.getIntExtra(K_THIRD, 0);
                CommonUtils.loginBind(this, type);
                break;
            case V_TYPE_SWITCH_ACCOUNT:
                int thirdTypeSwitch = intent.getIntExtra(K_THIRD, 0);
                LoginNoUIManager.switchAccount(this, thirdTypeSwitch);
                break;
            case V_TYPE_SWITCH_ACCOUNT_LOGIN:
                CommonUtils.startLoginPage(this, false, true);
                break;
            case V_TYPE_SUID_PASSWORD_LOGIN:
                DialogStack.startDialog(this, SuidPsdLogin.class, DialogStack.createParams().putNew("key_overlay", true).putNew( "from_page", 2).putNew("key_show_back", true).putNew("key_show_close", false));
                break;
            case V_TYPE_SET_SUID_PASSWORD:
                DialogStack.startDialog(this, AccountCenterSUIDPwdDialog.class, DialogStack.createParams().putNew("key_overlay", true));
                break;
            case V_TYPE_ACCOUNT_PASSWORD_LOGIN://邮箱密码登录
                DialogStack.startDialog(this, AccountPsdLogin.class, DialogStack.createParams().putNew("key_overlay", true).putNew("from_page", 2).putNew("key_show_back", true).putNew("key_show_close", false));
                break;
            case V_TYPE_LOGIN_HISTORY://历史
                CommonUtils.startHistoryLoginPage(this,true, false, true);
                break;
            case V_TYPE_FLOAT_BIND://浮标
                goToBind(data, true);
                break;
            case V_TYPE_LOGIN_SUCCESS_TIP:
                new LoginSucceedTip(this).show();
                break;
            case V_TYPE_PAY_XSOLLA:
                DialogStack.startDialog(this, XsollaIndexDialog.class, DialogStack.createParams().putNew("key_overlay", true).putNew(K_DATA, data)
                        .putNew(K_OUT, intent.getBooleanExtra(K_OUT, false)).putNew(K_CPUID, intent.getStringExtra(K_CPUID)));
                break;
            case V_TYPE_EMAIL_BIND:
                CommonUtils.bindEmail(this, Global.getInstance().getOnBindEmailListener());
                break;
            case V_TYPE_LOGIN_OWN_NOUI:
                // K_PARAMS is null unless the varargs overload started this activity.
                LoginNoUIManager.loginNoUIOwn(this, intent.getIntExtra(K_THIRD, 0),intent.getStringArrayExtra(K_PARAMS));
                break;
            case V_TYPE_LOGIN_OWN_NOUI_V2:
                LoginNoUIManager.loginNoUIOwnV2(this, intent.getIntExtra(K_THIRD, 0),intent.getStringArrayExtra(K_PARAMS));
                break;
            case V_TYPE_LOGIN_NOUI_THIRD_QUICK_LOGIN:
                LoginNoUIManager.thirdAutoLoginV2(this, intent.getIntExtra(K_THIRD, 0));
                break;
            case V_TYPE_ACCOUNT_CANCEL_TIP:
                goAccountCancelTip();
                break;
        }
    }

    /**
     * Posted so it runs after onCreate returns. Without a login result it only finishes. If email
     * binding is forced and the account has mailBind 0, the bind-email dialog comes first and the
     * login-success dialog follows; otherwise the login-success dialog is next. The current type,
     * 16, is passed along with a listener that can change it.
     */
    private void goAccountCancelTip() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginResult loginResult = Global.getInstance().getLoginResult();
                if (loginResult == null) {
                    finish();
                    return;
                }
                String nextDialog = Constants.DIALOG_NAME_LOGIN_SUCCESS;
                boolean flag = Global.getInstance().isForceBindEmail() && (loginResult.getMailBind() == 0);
                DialogStack.CMap<String, Object> map = DialogStack.createParams();
                if (flag) {
                    map.putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, Constants.DIALOG_NAME_BIND_EMAIL);
                    map.putNew(Constants.DIALOG_PARAM_NEXT_NEXT_DIALOG, nextDialog);
                } else {
                    map.putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, nextDialog);
                }
                map.putNew("updateTypeListener", new IResultListener() {
                    @Override
                    public void onRet(String value) {
                        // A value that is not a number is ignored and type stays as it was; "1"
                        // would switch it to V_TYPE_BIND, so onDestroy would then report a bind
                        // result.
                        try {
                            type = Integer.parseInt(value);
                        } catch (Throwable t) {
                        }
                    }
                }).putNew("type", type);
                DialogStack.startDialog(HgActivity.this, AccountCancellatingTipDialog.class, map);
            }
        });
    }

    /**
     * Posted to the main looper, so it runs after onCreate has returned. Setting type to
     * V_TYPE_LOGIN makes onDestroy report a login outcome even when this is reached from goToBind.
     */
    private void goLogin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                type = V_TYPE_LOGIN;
                SdkUser sdkUser = LoginUtils.getHistoryLatestLoginSdkUser(HgActivity.this);
                boolean isNeedAutoLogin = (sdkUser != null);
                Logger.d("hgsdk","V_TYPE_LOGIN isNeedAutoLogin:" + (isNeedAutoLogin));
                Logger.d("hgsdk","V_TYPE_LOGIN isNeedAutoLogin..sdklogout:" + (ConstantUtils.hasInvokeSdkLogout));
                // Auto-login only when a latest history user exists and the SDK logout flag is not
                // set; otherwise the login page opens. sIsAutoLogin records which path was taken.
                if (isNeedAutoLogin && !ConstantUtils.hasInvokeSdkLogout) {
                    ConstantUtils.sIsAutoLogin = true;
                    LoginCacheManager.cacheAutoLogin(HgActivity.this, sdkUser);
                } else {
                    ConstantUtils.sIsAutoLogin = false;
                    CommonUtils.startLoginPage(HgActivity.this,false, true);
                }
            }
        });
    }

    /**
     * Bind needs a logged-in user; without one it falls back to goLogin, which turns this into a
     * login flow. from_page is 5 when started from the floating button and 6 otherwise.
     */
    private void goToBind(final Parcelable data, final boolean isFromFloat) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Global.getInstance().getLoginResult() == null) {
                    goLogin();
                    return;
                }
                DialogStack.startDialog(HgActivity.this, AccountCenterNewDialog.class,
                        DialogStack.createParams().putNew("key_overlay", true).putNew(K_DATA, data).putNew("type", type)
                                .putNew("key_show_back", false)
                                .putNew("key_show_close", true)
                                .putNew("from_page", isFromFloat ? 5 : 6)
                                .putNew("updateTypeListener", new IResultListener() {
                                    @Override
                                    public void onRet(String value) {
                                        try {
                                            type = Integer.parseInt(value);
                                        } catch (Throwable t) {
                                        }
                                    }
                                }));
            }
        });
    }

    /**
     * Each lifecycle and result callback below goes to the three stacks in the same order, so
     * dialogs handle it first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DialogStack.onNewIntent(this, intent);
        ThirdController.onNewIntent(this, intent);
        LayoutStack.onNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogStack.onResume(this);
        ThirdController.onResume(this);
        LayoutStack.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogStack.onPause(this);
        ThirdController.onPause(this);
        LayoutStack.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogStack.onDestroy(this);
        ThirdController.onDestroy(this);
        LayoutStack.onDestroy(this);

        // _result is cleared when the login result carries a non-empty refund-fix order page URL,
        // so such a login is reported as not successful even though the cached result stays set.
        final LoginResult loginResult = Global.getInstance().getLoginResult();
        LoginResult _result = loginResult;
        if (loginResult != null) {
            String url = _result.getRefundFixOrderPageUrl();
            if (!TextUtils.isEmpty(url)){
                _result = null;
            }
        }
        switch (type) {
            case V_TYPE_LOGIN:
            case V_TYPE_LOGIN_HISTORY:
            case V_TYPE_FLOAT_BIND:
            case V_TYPE_SWITCH_ACCOUNT_LOGIN:
                // Removed for every login-family exit, successful or not.
                ActionRecord.getInstance().removeAction(ActionName.START_LOGIN);
                if (_result != null) {
                    ConstantUtils.hasInvokeSdkLogout = false;
                    Global.getInstance().updateLoginUserCache();

                    // 静默登录sdk 通知登录成功结果
                    if (GlobalConfig.getConfig().isSilentLogin()) {
                        Global.getInstance().noticeLoginResult();
                    } else {
                        //判断一下有没有这个 action
                        if (!ActionRecord.getInstance().containActionName(ActionName.SHOW_LOGIN_TIP)) {
                            // Opens a new instance with type 14; that instance's onDestroy then
                            // calls noticeLoginResult unless SHOW_LOGIN_TIP has been recorded
                            // again.
                            HgActivity.start(this, V_TYPE_LOGIN_SUCCESS_TIP);
                        } else {
                            // When SHOW_LOGIN_TIP is recorded it is consumed here, and the result
                            // is sent at once with no tip shown.
                            ActionRecord.getInstance().removeAction(ActionName.SHOW_LOGIN_TIP);
                            Global.getInstance().noticeLoginResult();
                        }
                    }
                    DataAnalyzeUtils.reportLoginMsg(this, _result);
                } else {
                    // No usable result: code 4 with "close" when the login page was closed,
                    // otherwise code 5 with "unknown" plus a destroy tracking event.
                    if (Global.getInstance().isLoginClose()) {
                        Global.getInstance().noticeLoginResultWithoutSuccess(4, "close");
                    } else {
                        TrackEvent.TA(this, "g_c_activity_destroy",getClass().getCanonicalName());
                        Global.getInstance().noticeLoginResultWithoutSuccess(5, "unknown");
                    }
                }
                break;
            case V_TYPE_BIND:
                // Sent on every bind exit, whether or not a bind happened.
                Global.getInstance().noticeBindResult();
                break;
            case V_TYPE_LOGIN_SUCCESS_TIP:
                if (!ActionRecord.getInstance().containActionName(ActionName.SHOW_LOGIN_TIP)) {
                    Global.getInstance().noticeLoginResult();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DialogStack.onActivityResult(this, requestCode, resultCode, data);
        ThirdController.onActivityResult(this, requestCode, resultCode, data);
        LayoutStack.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DialogStack.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        ThirdController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        LayoutStack.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Only DialogStack receives configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogStack.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // LayoutStack gets the first chance to handle back; if it does not, the activity finishes,
        // and onDestroy then reports the outcome.
        boolean rt = LayoutStack.onBackPressed(this);
        if (rt) {
            return;
        }
        finish();
    }

}
