/*
 * Builds the form POST that fetches the game's channel configuration. The URL is read from
 * TimeHttpURL's static fields each time getPath is called, so initTimeHttpURL or setServer must
 * run first. The body carries the configured game and project ids, the Consts country and
 * language, the constant source "Android", and optionally the version.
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

public class GetGameChannelRequest extends AESEncryptRequestBuilder {
    private boolean isDebugMode;
    private String version;

    private String source="Android";

    public GetGameChannelRequest(String version, boolean isDebug) {
        this.isDebugMode = isDebug;
        this.version = version;
    }

    @Override
    public String getPath() {
        // Debug mode uses BASE_URL, the mode-dependent host. Otherwise it uses BASE_URL_UP, which
        // initTimeHttpURL sets to the same CDN host in both modes.
        if (isDebugMode) {
            Logger.log("GetGameChannelRequest", "path is " + TimeHttpURL.BASE_URL + TimeHttpURL.GET_CHANNEL_CONFIG);
            return TimeHttpURL.BASE_URL + TimeHttpURL.GET_CHANNEL_CONFIG;
        } else {
            Logger.log("GetGameChannelRequest", "path is " + TimeHttpURL.BASE_URL_UP + TimeHttpURL.GET_CHANNEL_CONFIG);
            return TimeHttpURL.BASE_URL_UP + TimeHttpURL.GET_CHANNEL_CONFIG;
        }
    }


    @Override
    public RequestBody post() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Assumes SDKTool's config is already loaded; the ids are read when post() runs, not when
        // the request is constructed.
        builder.addFormDataPart("gameId", SDKTool.getInstance().getMconfig().getmProductId());
        builder.addFormDataPart("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
        builder.addFormDataPart("countryCode", Consts.country);
        builder.addFormDataPart("lang", Consts.language);
        builder.addFormDataPart("source", source);
        // A null or empty version leaves the field out of the form entirely, rather than sending
        // it empty.
        if (!TextUtils.isEmpty(version)){
            builder.addFormDataPart("version", version);
        }
        return builder.build();
    }
}
