package com.pelnemex.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.misaza.time.wallet.basiclib.http.HttpHelper;
import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.misaza.time.wallet.basiclib.preference.BasiclibPreference;
import com.misaza.time.wallet.basiclib.util.KeyManager;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.JsonCallback;
import com.pelnemex.sdk.http.request.GetGameConfigRequest;
import com.pelnemex.sdk.http.response.GameConfigResponse;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginFactory;
import com.pelnemex.sdk.module.PlatformLoginListener;
import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.ToastUtil;
import com.pelnemex.sdk.view.activity.JsBindThirdListener;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Entry point of the SDK: holds the game's config and callback, loads the game config from the
 * server, and runs the jobs other parts hand over (pay type, third-party account binding).
 */
public class SDKTool {

    private static final String TAG = "SDKTool";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SDKTool INSTANCE = new SDKTool();

    /** Results of a third-party bind reported to the web page. */
    public static final int BIND_SUCCESS = 1;
    public static final int BIND_FAILED = 0;
    public static final int BIND_CANCELLED = -1;

    /**
     * A non-null default lets getMconfig work before init; init replaces it.
     */
    private SDKConfig mconfig = new SDKConfig();
    private GameCallBack mGameCallBack;
    private Context context;
    private JsBindThirdListener jsBindThirdListener;
    private PlatformLogin bindLogin;
    /**
     * Stays "2" until preparePaymentType gets a full answer. A failed request leaves the last
     * value.
     */
    private String payType = "2";

    public static SDKTool getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the game's config and callback, points the requests at the configured hosts, and loads
     * the game config; the callback hears SDK_TYPE_INIT with "1" once it is loaded, "0" if not.
     */
    public void init(Context context, SDKConfig config, GameCallBack callBack) {
        setContext(context);
        mconfig = config;
        mGameCallBack = callBack;
        // Preferences and the trade key must be in place before loadGameConfig sends the first
        // request.
        BasiclibPreference.getInstance().init(context);
        KeyManager.getInstance().setsTradeKey(config.getmAppKey());
        // The hosts are chosen before loadGameConfig builds its request path.
        TimeHttpURL.initTimeHttpURL(config.isDebugMode());
        loadGameConfig();
    }

    private void loadGameConfig() {
        HttpHelper.getInstance().newCall(new GetGameConfigRequest("1.0.0", mconfig.isDebugMode()))
                .enqueue(new JsonCallback<GameConfigResponse>(GameConfigResponse.class) {
                    @Override
                    public void onSuccess(GameConfigResponse response, Response httpResponse, Call call) {
                        // An HTTP success can still carry a failed reply, so both the status and
                        // the data must pass before the config is applied.
                        boolean ok = response != null && response.isSuccess() && response.getData() != null;
                        if (ok) {
                            // Runs on the main thread, because JsonCallback posts there.
                            response.getData().apply(SdkConfig.getInstance());
                        }
                        // Sent after apply, so the game sees a filled config when it hears "1".
                        notifyGame(GameCallBack.SDK_TYPE_INIT, ok ? "1" : "0");
                    }

                    @Override
                    public void onFailure(Exception e, Call call) {
                        Logger.log(TAG, "game config failed: " + e.getMessage());
                        notifyGame(GameCallBack.SDK_TYPE_INIT, "0");
                    }
                });
    }

    /**
     * Does nothing when no callback was given.
     */
    private void notifyGame(int action, String statusCode, String... params) {
        if (mGameCallBack != null) {
            mGameCallBack.callBack(action, statusCode, params);
        }
    }

    public SDKConfig getMconfig() {
        return mconfig;
    }

    public GameCallBack getmGameCallBack() {
        return mGameCallBack;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, so the singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ToastUtil.init(this.context);
    }

    /**
     * After login, asks the server which payment type the game uses for this user; Google Play ("2")
     * until it answers.
     */
    public void preparePaymentType() {
        // Sends the player's token and ids in clear form parts, the same as playerForm.
        HttpHelper.getInstance().newCall(new AESEncryptRequestBuilder() {
            @Override
            public String getPath() {
                return TimeHttpURL.CRREDIT_URL + TimeHttpURL.GET_PAY_TYPE;
            }

            @Override
            public RequestBody post() {
                String token = SdkConfig.getToken();
                return new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token == null ? "" : token)
                        .addFormDataPart("gameId", mconfig.getmProductId())
                        .addFormDataPart("projectId", mconfig.getmProjectId())
                        .build();
            }
        }).enqueue(new JsonCallback<PayTypeResponse>(PayTypeResponse.class) {
            @Override
            public void onSuccess(PayTypeResponse response, Response httpResponse, Call call) {
                // An incomplete reply keeps the previous pay type.
                if (response != null && response.isSuccess() && response.data != null
                        && response.data.payType != null) {
                    payType = response.data.payType;
                }
            }

            @Override
            public void onFailure(Exception e, Call call) {
                Logger.log(TAG, "pay type failed: " + e.getMessage());
            }
        });
    }

    public void setJsBindThirdListener(JsBindThirdListener listener) {
        jsBindThirdListener = listener;
    }

    /**
     * Signs in to the platform of the login type (1 Facebook, 2 Google, 8 Twitter, 10 LINE) and
     * reports to the bind listener: BIND_SUCCESS with the platform user id, which the web page binds
     * to the account, BIND_FAILED with the cause, or BIND_CANCELLED.
     */
    public void bind(Activity activity, int loginType) {
        // Replaces any bind still in progress; from now on onActivityResult goes only to the new
        // platform.
        bindLogin = PlatformLoginFactory.create(activity, loginType);
        if (bindLogin == null) {
            reportBind(BIND_FAILED, "unknown login type " + loginType);
            return;
        }
        // Every outcome goes through reportBind, which clears bindLogin.
        bindLogin.login(activity, new PlatformLoginListener() {
            @Override
            public void loginSuccess(String id, String token) {
                // Only the platform id is reported; the token is dropped.
                reportBind(BIND_SUCCESS, id);
            }

            @Override
            public void loginCancel() {
                reportBind(BIND_CANCELLED, "cancel");
            }

            @Override
            public void loginError(Throwable e, String cause) {
                reportBind(BIND_FAILED, cause);
            }

            // Bind sign-ins record no statistics event.
            @Override
            public void statisticsLoginEvent(String action) {
            }
        });
    }

    /**
     * Passes an activity result to a platform sign-in started by bind.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a bind in progress, activity results are ignored.
        if (bindLogin != null) {
            bindLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void reportBind(int code, String msg) {
        // Cleared first, so a finished bind no longer takes activity results.
        bindLogin = null;
        // Copied to a local so the null check and the call see the same listener.
        JsBindThirdListener listener = jsBindThirdListener;
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Gson fills these nested classes by field name, so data or payType may be null.
     */
    static class PayTypeResponse extends TimeBasicResponse {
        PayType data;
    }

    static class PayType {
        String payType;
    }
}
