/*
 * Connects the VK ID SDK to the BaseThird login channel contract. init sets up the SDK with the
 * host activity. login builds a VKIDAuthCallback and passes it to authorize along with default
 * auth params. The callback turns a successful AccessToken into a LoginResult, or passes the
 * failure description to the OnLoginListener. pay has no body, so this channel is used only for
 * login.
 */
package com.ralsatec.global.third.vkid;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.VKIDUser;
import com.vk.id.auth.AuthCodeData;
import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;

import java.util.Map;

public class ThirdVKID extends BaseThird {
    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.VKID;
    }

    /**
     * Produces the tag "hgsdk.ThirdVKID", sharing the hgsdk prefix used in the payment helper's
     * logs.
     */
    private static final String TAG = "hgsdk." + ThirdVKID.class
            .getSimpleName();

    public static final int DEFAULT_CODE = 0;
    private static final boolean CONSUME_BY_SERVER = true;

    public ThirdVKID(Activity activity) {
        super(activity);
    }

    @Override
    public void init(Map<String, Object> initParamsProvide) {
        // Catching Throwable means an SDK init failure, including Errors such as a missing class,
        // is only logged and never reaches the caller.
        try {
            Logger.d(TAG, "init");
            VKID.Companion.init(mActivity);
        } catch (Throwable e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    @Override
    public boolean isSessionValid() {
        // Always false; this class holds no session state of its own.
        return false;
    }

    @Override
    public void login(final OnLoginListener loginListener) {
        Logger.d(TAG, "VKID login");
        try {
            // onAuth reports success and onFail reports failure. onAuthCode only logs, so the
            // listener hears about completion only through onAuth or onFail.
            final VKIDAuthCallback callback = new VKIDAuthCallback() {
                @Override
                public void onAuth(@NonNull AccessToken accessToken) {
                    LoginResult loginResult = new LoginResult(getChannel());
                    // Concatenating with an empty string turns the user ID into its String form,
                    // e.g. 12345 becomes "12345".
                    String userID = "" + accessToken.getUserID();
                    loginResult.setUid(userID);
                    // The ID token becomes the openId, and the raw access token string becomes the
                    // access token.
                    loginResult.setOpenId(accessToken.getIdToken());
                    loginResult.setAccessToken(accessToken.getToken());
                    Logger.d(TAG, "VKID auth success, UserID="
                            + loginResult.getUid() + ", username="
                            + loginResult.getUsername());
                    VKIDUser vkIDUser = accessToken.getUserData();
                    // First and last names are joined with no separator, e.g. "Ivan" and "Petrov"
                    // give "IvanPetrov".
                    loginResult
                            .setUsername(vkIDUser.getFirstName() + vkIDUser.getLastName());
                    // With a null listener the built result is simply dropped.
                    if (loginListener != null) {
                        loginListener.onLoginSucceed(getChannel(), loginResult);
                    }
                }

                @Override
                public void onAuthCode(@NonNull AuthCodeData authCodeData, boolean b) {
                    Logger.d(TAG, "VKID auth code");
                }

                @Override
                public void onFail(@NonNull VKIDAuthFail vkidAuthFail) {
                    Logger.d(TAG, "VKID auth fail = " + vkidAuthFail.getDescription());
                    loginListener
                            .onLoginFailed(getChannel(), vkidAuthFail.getDescription());
                }
            };

            // No options are set on the builder, so the SDK's default auth parameters are used.
            VKIDAuthParams.Builder paramsBuilder = new VKIDAuthParams.Builder();

            // Owner whose lifecycle is always reported as resumed
            VKID.Companion.getInstance().authorize(new LifecycleOwner() {
                @NonNull
                @Override
                public Lifecycle getLifecycle() {
                    // A new Lifecycle is built on every call. Its observers are neither stored nor
                    // notified, so anything the SDK registers never receives lifecycle events.
                    return new Lifecycle() {
                        @Override
                        public void addObserver(@NonNull LifecycleObserver observer) {

                        }

                        @Override
                        public void removeObserver(@NonNull LifecycleObserver observer) {

                        }

                        @NonNull
                        @Override
                        public Lifecycle.State getCurrentState() {
                            return Lifecycle.State.RESUMED;
                        }
                    };
                }
            }, callback, paramsBuilder.build());
        } catch (Throwable e) {
            // Any Throwable from creating the callback or calling authorize is reported as a login
            // failure, with the exception message after a fixed prefix.
            ErrorUtils.printExceptionInfo(e);
            if (loginListener != null) {
                loginListener.onLoginFailed(getChannel(), "VKID login err = " + e.getMessage());
            }
        }
    }

    @Override
    public void pay(OrderResult orderResult, OnPayListener payListener) {

    }
}
