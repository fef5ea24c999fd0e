/*
 * Builds the form POST that fetches the game configuration. It uses the same host choice and form
 * fields as the channel request; only the endpoint path differs. Debug mode uses BASE_URL and
 * release uses BASE_URL_UP, both read from TimeHttpURL at call time. The version field is
 * optional, and the game and project ids come from SDKTool's current config.
 */
package com.pelnemex.sdk.http.request;

import android.text.TextUtils;

import com.pelnemex.sdk.data.Consts;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.Logger;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GetGameConfigRequest extends AESEncryptRequestBuilder {
    private boolean isDebugMode;

    private String version;

    private String source="Android";

    public GetGameConfigRequest(String version, boolean isDebug) {
        this.version = version;
        this.isDebugMode = isDebug;
    }

    @Override
    public String getPath() {

        // The log lines use the tag "GetGameChannelRequest", so entries from this request share
        // that tag with the channel request's entries.
        if (isDebugMode) {
            Logger.log("GetGameChannelRequest", "path is " + TimeHttpURL.BASE_URL + TimeHttpURL.GET_GAME_CONFIG);
            return TimeHttpURL.BASE_URL + TimeHttpURL.GET_GAME_CONFIG;
        } else {
            Logger.log("GetGameChannelRequest", "path is " + TimeHttpURL.BASE_URL_UP + TimeHttpURL.GET_GAME_CONFIG);
            return TimeHttpURL.BASE_URL_UP + TimeHttpURL.GET_GAME_CONFIG;
        }
    }

    @Override
    public RequestBody post() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The ids come from SDKTool's config when post() runs, so that config must be loaded
        // before the request is sent.
        builder.addFormDataPart("gameId", SDKTool.getInstance().getMconfig().getmProductId());
        builder.addFormDataPart("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
        builder.addFormDataPart("countryCode", Consts.country);
        builder.addFormDataPart("lang", Consts.language);
        builder.addFormDataPart("source", source);
        // A version that is null or empty is not sent at all.
        if (!TextUtils.isEmpty(version)){
            builder.addFormDataPart("version", version);
        }
        return builder.build();
    }
}
