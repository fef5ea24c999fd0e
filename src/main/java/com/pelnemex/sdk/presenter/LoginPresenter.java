/*
 * Builds a login request from the caller's login type, third-party token, secret, id and password,
 * plus the SDK's product id, app key and device code, and sends it asynchronously. The JSON reply
 * becomes one of three view calls. A successful reply with data is stored and saved in SdkConfig
 * before the view gets onLoginResult(null). Code 403 goes to onAccountSuspended, and anything
 * else, including a transport failure, goes to onLoginResult with a message. The view is read at
 * callback time; if it is gone, nothing is reported, though login data is still stored.
 */
package com.pelnemex.sdk.presenter;

import android.content.Context;

import com.misaza.time.wallet.basiclib.http.HttpHelper;
import com.misaza.time.wallet.heromvp.presenter.Presenter;
import com.pelnemex.sdk.DevCodeProvider;
import com.pelnemex.sdk.R;
import com.pelnemex.sdk.contract.LoginContract;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.JsonCallback;
import com.pelnemex.sdk.http.request.LoginRequest;
import com.pelnemex.sdk.http.response.LoginResponse;
import com.pelnemex.sdk.mgr.SDKConfig;
import com.pelnemex.sdk.mgr.SDKTool;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sends the login request and reports the result to the login view: success stores the login data
 * in SdkConfig (and saves it); a suspended account and other refusals are reported apart.
 */
public class LoginPresenter extends Presenter<LoginContract.LoginView> implements LoginContract.Presenter {

    /**
     * Server code of a login refused because the account is suspended.
     */
    public static final int CODE_ACCOUNT_SUSPENDED = 403;

    @Override
    public void login(int loginType, String thirdToken, String accessTokenSecret, String timeId, String password) {
        SDKConfig config = SDKTool.getInstance().getMconfig();
        // A missing app key is sent as an empty string.
        LoginRequest request = new LoginRequest(loginType, thirdToken, config.getmProductId(),
                config.getmAppKey() == null ? "" : config.getmAppKey(),
                DevCodeProvider.getDevCode(), accessTokenSecret, timeId, password);
        HttpHelper.getInstance().newCall(request).enqueue(new JsonCallback<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccess(LoginResponse response, Response httpResponse, Call call) {
                LoginContract.LoginView view = getView();
                if (response != null && response.isSuccess() && response.getData() != null) {
                    SdkConfig.getInstance().setLoginData(response.getData());
                    // Saving takes a Context; when the view is not one, null is passed.
                    SdkConfig.getInstance().saveState(view instanceof Context ? (Context) view : null);
                    if (view != null) {
                        // A null message tells the view the login succeeded.
                        view.onLoginResult(null);
                    }
                } else if (view != null) {
                    // A null reply counts as a network error; otherwise the server's message is
                    // used, which may itself be null and is replaced below.
                    String msg = response == null ? networkError(null) : response.getMsg();
                    if (response != null && response.getCode() == CODE_ACCOUNT_SUSPENDED) {
                        view.onAccountSuspended(msg);
                    } else {
                        view.onLoginResult(msg == null ? networkError(null) : msg);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, Call call) {
                LoginContract.LoginView view = getView();
                if (view != null) {
                    view.onLoginResult(networkError(e));
                }
            }
        });
    }

    /**
     * Prefers the localized no-network string when the view is a Context; otherwise uses the
     * exception message, or a fixed English text when there is none.
     */
    private String networkError(Exception e) {
        Object view = getView();
        if (view instanceof Context) {
            return ((Context) view).getString(R.string.no_network2);
        }
        return e != null && e.getMessage() != null ? e.getMessage() : "network error";
    }
}
