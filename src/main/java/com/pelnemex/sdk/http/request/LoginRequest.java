/*
 * Builds the login form POST. The fields sent depend on loginType: every request carries the type,
 * game id, secret, project id, device code and needBinding "0". A third-party token is added
 * unless the type is 3 or 11, a token secret for types 8 and 10, and a timeId plus Base64-encoded
 * password for type 11. The host is picked when getPath runs, from an SdkConfig switch.
 */
package com.pelnemex.sdk.http.request;

import android.util.Base64;

import com.pelnemex.sdk.data.Consts;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.IntStringConverter;
import com.pelnemex.sdk.util.Logger;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginRequest extends AESEncryptRequestBuilder {
    private String secret;
    private String gameId;
    private int loginType;
    private String thirdToken;
    private String accessTokenSecret;
    private String devCode;
    private String timeId;
    private String password;

    public LoginRequest(int loginType, String thirdToken, String gameId, String secret, String devCode,String accessTokenSecret,String timeId,String password) {
        this.loginType = loginType;
        this.thirdToken = thirdToken;
        this.devCode = devCode;
        this.gameId = gameId;
        this.secret = secret;
        this.accessTokenSecret = accessTokenSecret;
        this.timeId = timeId;
        this.password = password;
    }
    @Override
    public String getPath() {
        Logger.log("aaa",TimeHttpURL.CRREDIT_URL + TimeHttpURL.USER_LOGIN);
        // When the LOGIN_UP switch is on, login goes through BASE_URL_UP; otherwise it goes
        // through CRREDIT_URL. Both are read from TimeHttpURL at call time.
        if(SdkConfig.getInstance().isEnabled(Consts.LOGIN_UP)){
            Logger.log("aaa","httpAccelerate");
            return TimeHttpURL.BASE_URL_UP + TimeHttpURL.USER_LOGIN;
        }else{
        return TimeHttpURL.CRREDIT_URL + TimeHttpURL.USER_LOGIN;}
    }
    @Override
    public void last(Request.Builder builder) {
        super.last(builder);
    }
    @Override
    public RequestBody post() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("loginType", IntStringConverter.toStringValue(loginType))
                .addFormDataPart("gameId", this.gameId)
                .addFormDataPart("secret", this.secret)
                .addFormDataPart("projectId", SDKTool.getInstance().getMconfig().getmProjectId())
                .addFormDataPart("devCode", this.devCode)
                .addFormDataPart("needBinding", "0");
        // Types 3 and 11 send no thirdToken, and type 11 sends account credentials instead.
        if (loginType != 3&&loginType!=11) {
            builder.addFormDataPart("thirdToken", thirdToken);
        }
        // Types 8 and 10 need a second credential in addition to thirdToken.
        if (loginType == 8||loginType==10) {
            builder.addFormDataPart("accessTokenSecret", accessTokenSecret);
        }
        if (loginType==11){
            builder.addFormDataPart("timeId", timeId);
            // Base64.DEFAULT wraps lines and ends with a newline; trim removes the trailing
            // newline. getBytes uses the platform default charset, and a null password throws
            // NullPointerException, so type 11 requires a non-null password.
            String trim = new String(Base64.encode(password.getBytes(), Base64.DEFAULT)).trim();
            builder.addFormDataPart("password", trim);
        }
        return builder.build();
    }
}
