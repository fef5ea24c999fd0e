/*
 * Turns a login or pay request on a ThirdChannel into either an in-house flow or a call on a
 * plug-in object. loginThird carries out the tourist, email, own-account and web-page channels
 * itself. Other logins and all payments go through obtain, which loads the channel class by name
 * and keeps one object per class and activity in the shared sThirds list. The host activity's
 * lifecycle calls must be forwarded here for those objects to see them, and onDestroy releases
 * them. Once the arguments are non-null, errors go to the listener instead of being thrown.
 */
package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.dialog.AccountPsdLogin;
import com.ralsatec.global.ui.dialog.SuidPsdLogin;
import com.ralsatec.global.ui.dialog.ThirdWebLoginDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.EmailLoginNewDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts logins and payments on a channel and forwards the host activity's lifecycle to the
 * channel objects it made. Plug-in channels get one BaseThird per class and activity; the
 * tourist, own-account, email and web-page channels are carried out here.
 */
public class ThirdController {

    private static final String TAG = "hgsdk." + ThirdController.class.getSimpleName();

    /**
     * These are the channel objects of all activities. Every read and write below holds this
     * list's monitor, and an entry stays until onDestroy is called for its activity.
     */
    private static final List<BaseThird> sThirds = new ArrayList<>();

    /**
     * The BaseThird class of a plug-in channel, or null when the channel has none or its class
     * (or a library it needs) is absent.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends BaseThird> getThirdClass(ThirdChannel channel) {
        String name = channel.getThirdClassName();
        if (name == null) {
            return null;
        }
        // Throwable is caught so that a plug-in which loads but lacks its libraries counts as
        // absent, the same as a ClassNotFoundException.
        try {
            Class<?> clz = Class.forName(name);
            if (BaseThird.class.isAssignableFrom(clz)) {
                return (Class<? extends BaseThird>) clz;
            }
        } catch (Throwable e) {
            Logger.d(TAG, "channel class absent: " + name);
        }
        return null;
    }

    /**
     * The channel object of this activity, made (constructor(Activity), init, onCreate) on first
     * use. Login and pay channels sharing a class (OPPO, HMS) share the object.
     */
    private static BaseThird obtain(Activity activity, ThirdChannel channel) throws Exception {
        Class<? extends BaseThird> clz = getThirdClass(channel);
        if (clz == null) {
            return null;
        }
        synchronized (sThirds) {
            for (BaseThird third : sThirds) {
                // The match is by exact class and by the same activity instance. OPPO_LOGIN and
                // OPPO name one class, so they share one object per activity, and a second
                // activity gets its own.
                if (third.getClass() == clz && third.mActivity == activity) {
                    return third;
                }
            }
        }
        // getConstructor finds only a public constructor taking exactly one Activity. Without it,
        // NoSuchMethodException goes up to the caller's catch and becomes a failure callback.
        Constructor<? extends BaseThird> constructor = clz.getConstructor(Activity.class);
        BaseThird third = constructor.newInstance(activity);
        // init gets the game's thirdConfig before onCreate runs. onCreate gets a null Bundle
        // because an object made on demand has no saved state.
        third.init(Global.getInstance().getThirdConfig());
        third.onCreate(null);
        // The object is cached only after init and onCreate have returned. If either throws,
        // nothing is stored and the next call builds it again.
        synchronized (sThirds) {
            sThirds.add(third);
        }
        return third;
    }

    public static void loginThird(Activity activity, ThirdChannel channel, OnLoginListener listener) {
        // With a null argument no callback is made at all, since the listener itself may be the
        // null one.
        if (activity == null || channel == null || listener == null) {
            Logger.e(TAG, "loginThird with null argument, channel=" + channel);
            return;
        }
        Logger.d(TAG, "loginThird " + channel);
        try {
            // These six channels are started here and return before the support check below, so
            // HgSDKConfig switches and plug-in presence are not consulted for them.
            switch (channel) {
                case TOURIST:
                    touristLogin(activity, listener);
                    return;
                case EMAIL_LOGIN:
                    DialogStack.startDialog(activity, EmailLoginNewDialog.class, DialogStack.createParams()
                            .putNew("key_overlay", true)
                            .putNew("login_listener", listener));
                    return;
                case SUID_PSD_LOGIN:
                    ownAccountLogin(activity, channel, SuidPsdLogin.class, listener);
                    return;
                case ACCOUNT_PSD_LOGIN:
                    ownAccountLogin(activity, channel, AccountPsdLogin.class, listener);
                    return;
                case GAMEWITH:
                    webLogin(activity, channel, URLConstants.URL.GAMEWITH_LOGIN, listener);
                    return;
                case DISCORD:
                    webLogin(activity, channel, URLConstants.URL.DISCORD_LOGIN, listener);
                    return;
                default:
                    break;
            }
            // A pay-only channel such as HMS (valueInt 11) fails here even when its plug-in is
            // present, because isLoginChannel is false for Kind.PAY.
            if (!channel.isSupport() || !channel.isLoginChannel()) {
                listener.onLoginFailed(channel, "login channel not support: " + channel.getTag());
                return;
            }
            BaseThird third = obtain(activity, channel);
            if (third == null) {
                listener.onLoginFailed(channel, "login channel not support: " + channel.getTag());
                return;
            }
            third.login(listener);
        } catch (Throwable e) {
            Logger.e(TAG, "loginThird " + channel + " error: " + e);
            listener.onLoginFailed(channel, e.getMessage());
        }
    }

    public static void payThird(Activity activity, ThirdChannel channel, OrderResult orderResult, OnPayListener listener) {
        if (activity == null || channel == null || listener == null) {
            Logger.e(TAG, "payThird with null argument, channel=" + channel);
            return;
        }
        Logger.d(TAG, "payThird " + channel);
        try {
            // Only the channel's class matters here, not its Kind. payThird(TOURIST) has no class,
            // so the listener gets "pay channel not support: Guest". A login channel that has a
            // class gets its object's pay instead.
            BaseThird third = channel.isSupport() ? obtain(activity, channel) : null;
            if (third == null) {
                listener.onPayFailed(channel, "pay channel not support: " + channel.getTag());
                return;
            }
            third.pay(orderResult, listener);
        } catch (Throwable e) {
            Logger.e(TAG, "payThird " + channel + " error: " + e);
            listener.onPayFailed(channel, e.getMessage());
        }
    }

    /**
     * Guest login; a tourist suid kept for this game logs the same guest in again. The listener
     * gets the server LoginResult under the "login_result" extra.
     */
    private static void touristLogin(Activity activity, OnLoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        String suid = ConfigUtil.getSuid(activity, Global.getInstance().getGameId());
        // TextUtils.isEmpty covers both null and empty, so without a stored suid the key is left
        // out rather than sent blank.
        if (!TextUtils.isEmpty(suid)) {
            params.put("suid", suid);
        }
        HttpApi.getInstance().goTouristLogin(activity, params, listener);
    }

    /**
     * SUID or account + password page; its result (the login already stored in Global) is passed
     * on as a channel login with the server LoginResult under "login_result".
     */
    private static void ownAccountLogin(final Activity activity, final ThirdChannel channel,
                                        Class<? extends BaseDialog> dialog, final OnLoginListener listener) {
        // The page gets its own OnResultListener instead of the channel listener, so that its
        // Intent result can be turned into the OnLoginListener calls below.
        DialogStack.startDialog(activity, dialog, DialogStack.createParams()
                .putNew("key_overlay", true)
                .putNew("from_page", 1)
                .putNew("login_listener", new OnResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        // -2 stands for both a null Intent and a missing "state" extra, and it
                        // falls through to the failure branch.
                        int state = data == null ? -2 : data.getIntExtra("state", -2);
                        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
                        // Success needs an accepted state and a login already stored in Global;
                        // the token and uid come from that stored result. For example, state 3
                        // with nothing stored fails with the Intent's "msg".
                        if ((state == 0 || state == 3) && loginResult != null) {
                            LoginResult result = new LoginResult(channel);
                            result.setAccessToken(loginResult.getAccessToken());
                            result.setUid(loginResult.getSuid());
                            result.putExtra("login_result", loginResult);
                            listener.onLoginSucceed(channel, result);
                        } else if (state == -1) {
                            listener.onLoginCancel(channel);
                        } else {
                            listener.onLoginFailed(channel, data == null ? null : data.getStringExtra("msg"));
                        }
                    }
                }));
    }

    /**
     * Asks the server for the channel's login page and opens it in ThirdWebLoginDialog, which
     * reports the access_token of the page's final address to the listener.
     */
    private static void webLogin(final Activity activity, final ThirdChannel channel, URLConstants.URL url,
                                 final OnLoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The server picks the page from the channel's userType: 17 for GAMEWITH, 23 for DISCORD.
        params.put("userType", channel.getValueInt());
        // The request is asynchronous, so loginThird returns before any callback. Each outcome
        // ends either in one failure call or in opening the dialog, which then holds the listener.
        ConnectionUtils.doAsyncPostRequest(activity, url.url(), params, new ResponseHandler<LoginUrlResult>() {
            @Override
            public LoginUrlResult getResponseResultObject() {
                return new LoginUrlResult();
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                listener.onLoginFailed(channel, errMsg);
            }

            @Override
            public void onSuccess(LoginUrlResult result, boolean isCache) {
                // There are three failures: no reply object, a non-zero code, or an empty address.
                // Only the first uses "no login url"; the others pass the server's message.
                if (result == null || result.getCode() != 0 || TextUtils.isEmpty(result.loginUrl)) {
                    listener.onLoginFailed(channel, result == null ? "no login url" : result.getMsg());
                    return;
                }
                DialogStack.startDialog(activity, ThirdWebLoginDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("loginUrl", result.loginUrl)
                        .putNew("login_listener", listener)
                        .putNew("login_plat", channel));
            }
        });
    }

    /**
     * Reply of the web-login address requests: the address is "url" under "data".
     */
    public static class LoginUrlResult extends Result {
        String loginUrl;

        @Override
        public void parseJson(JSONObject json) {
            // The base class parses its part first. On a null object this returns early and
            // loginUrl stays null, which webLogin treats as empty.
            super.parseJson(json);
            if (json == null) {
                return;
            }
            // A reply without "url" yields an empty string, which webLogin reports as a failure.
            loginUrl = json.optString("url", "");
        }
    }

    /**
     * The activity's objects are copied under the lock, so the callbacks below run without holding
     * it. A callback that makes or drops channel objects cannot disturb the loop.
     */
    private static List<BaseThird> thirdsOf(Activity activity) {
        List<BaseThird> list = new ArrayList<>();
        synchronized (sThirds) {
            for (BaseThird third : sThirds) {
                if (third.mActivity == activity) {
                    list.add(third);
                }
            }
        }
        return list;
    }

    /**
     * Each object's exception is logged and the loop goes on, so one failing channel does not keep
     * the others from their callback.
     */
    public static void onResume(Activity activity) {
        for (BaseThird third : thirdsOf(activity)) {
            try {
                third.onResume();
            } catch (Throwable e) {
                Logger.e(TAG, "onResume " + third.getChannel() + ": " + e);
            }
        }
    }

    public static void onPause(Activity activity) {
        for (BaseThird third : thirdsOf(activity)) {
            try {
                third.onPause();
            } catch (Throwable e) {
                Logger.e(TAG, "onPause " + third.getChannel() + ": " + e);
            }
        }
    }

    /**
     * Ends and drops every channel object of the activity.
     */
    public static void onDestroy(Activity activity) {
        // The objects are removed before onDestroy runs, so they are dropped even if onDestroy
        // throws. A later login or pay on this activity then builds fresh ones.
        List<BaseThird> list = thirdsOf(activity);
        synchronized (sThirds) {
            sThirds.removeAll(list);
        }
        for (BaseThird third : list) {
            try {
                third.onDestroy();
            } catch (Throwable e) {
                Logger.e(TAG, "onDestroy " + third.getChannel() + ": " + e);
            }
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        for (BaseThird third : thirdsOf(activity)) {
            try {
                third.onNewIntent(intent);
            } catch (Throwable e) {
                Logger.e(TAG, "onNewIntent " + third.getChannel() + ": " + e);
            }
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseThird third : thirdsOf(activity)) {
            try {
                third.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                Logger.e(TAG, "onActivityResult " + third.getChannel() + ": " + e);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BaseThird third : thirdsOf(activity)) {
            try {
                third.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Throwable e) {
                Logger.e(TAG, "onRequestPermissionsResult " + third.getChannel() + ": " + e);
            }
        }
    }
}
