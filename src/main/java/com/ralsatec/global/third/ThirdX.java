package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * X (Twitter) web login. login opens the authorization page, whose address the game sets in its
 * thirdConfig under TWITTER_LOGIN_URL, in the browser. The page finally redirects to
 * "&lt;packageName&gt;://hgsdk?access_token=...", which ThirdOAuthLoginActivity receives and hands to
 * noticeLoginResult. Coming back to the SDK page without that redirect counts as a cancel.
 * ThirdLine does LINE's login the same way under its own key.
 */
public class ThirdX extends BaseThird {

    /**
     * The tag shows up in Logger output as "hgsdk.ThirdX", or "hgsdk.ThirdLine"? No: getSimpleName
     * is taken on ThirdX itself, so ThirdLine logs under the same tag.
     */
    private static final String TAG = "hgsdk." + ThirdX.class.getSimpleName();
    public static final String KEY_LOGIN_URL = "TWITTER_LOGIN_URL";

    /**
     * The login waiting for the redirect and its channel; static because the redirect arrives in
     * another activity.
     */
    private static OnLoginListener sPendingListener;
    /**
     * Starts as TWITTER and is only overwritten by login, never cleared. A redirect or cancel that
     * arrives later therefore reports the channel of the most recent login.
     */
    private static ThirdChannel sPendingChannel = ThirdChannel.TWITTER;

    private String mLoginUrl;
    private boolean mLeftForBrowser;

    public ThirdX(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.TWITTER;
    }

    /**
     * The thirdConfig key of the authorization page address.
     */
    protected String getLoginUrlKey() {
        return KEY_LOGIN_URL;
    }

    @Override
    public void init(Map<String, Object> params) {
        // With null params, or without the key, mLoginUrl stays null, and every login call ends in
        // onLoginFailed with "Not set <key>".
        Object url = params == null ? null : params.get(getLoginUrlKey());
        mLoginUrl = url == null ? null : url.toString();
    }

    @Override
    public void login(OnLoginListener loginListener) {
        if (TextUtils.isEmpty(mLoginUrl)) {
            Logger.e(TAG, "not set [" + getLoginUrlKey() + "]");
            if (loginListener != null) {
                loginListener.onLoginFailed(getChannel(), "Not set " + getLoginUrlKey());
            }
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLoginUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The listener is stored before the browser opens, so a redirect that arrives at any
            // time finds it. If startActivity throws, the catch below clears it again.
            synchronized (ThirdX.class) {
                sPendingListener = loginListener;
                sPendingChannel = getChannel();
            }
            // Cleared so a flag left from an earlier pause cannot turn the next resume into a
            // cancel.
            mLeftForBrowser = false;
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            synchronized (ThirdX.class) {
                sPendingListener = null;
            }
            if (loginListener != null) {
                loginListener.onLoginFailed(getChannel(), "open X login page failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        // Only a pause while a login is waiting arms the cancel check in onResume.
        mLeftForBrowser = hasPending();
    }

    @Override
    public void onResume() {
        if (!mLeftForBrowser) {
            return;
        }
        mLeftForBrowser = false;
        // The redirect, when there is one, is delivered before this page comes back; the short
        // delay leaves room for a late delivery before the login counts as cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The channel is read first because takePending clears only the listener.
                ThirdChannel channel = sPendingChannel;
                OnLoginListener listener = takePending();
                if (listener != null) {
                    listener.onLoginCancel(channel);
                }
            }
        }, 800);
    }

    @Override
    public void onDestroy() {
        ThirdChannel channel = sPendingChannel;
        // A login still waiting when this page is destroyed ends as a cancel.
        OnLoginListener listener = takePending();
        if (listener != null) {
            listener.onLoginCancel(channel);
        }
    }

    private static boolean hasPending() {
        synchronized (ThirdX.class) {
            return sPendingListener != null;
        }
    }

    /**
     * Take-and-clear under one lock. Whichever of the redirect, the delayed cancel or onDestroy
     * gets here first reports the result; the others see null. Each login therefore gets one
     * callback at most.
     */
    private static OnLoginListener takePending() {
        synchronized (ThirdX.class) {
            OnLoginListener listener = sPendingListener;
            sPendingListener = null;
            return listener;
        }
    }

    /**
     * Result of the authorization redirect (X, or LINE through ThirdLine); an empty token is a
     * failed login.
     */
    public static void noticeLoginResult(String accessToken) {
        ThirdChannel channel = sPendingChannel;
        OnLoginListener listener = takePending();
        if (listener == null) {
            Logger.d(TAG, "noticeLoginResult without a pending login");
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            listener.onLoginFailed(channel, "access token is empty");
            return;
        }
        LoginResult result = new LoginResult(channel);
        result.setAccessToken(accessToken);
        // Only X results carry the marker; LINE results from ThirdLine get none.
        if (channel == ThirdChannel.TWITTER) {
            // Same marker as the web login dialog gives X results, so the server reads the token
            // as an OAuth 2 one.
            result.putExtra("version", "v3");
        }
        listener.onLoginSucceed(channel, result);
    }
}
