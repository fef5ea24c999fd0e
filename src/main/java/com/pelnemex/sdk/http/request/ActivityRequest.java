/*
 * Builds the activity page request: post gathers the player's token, the game's ids and the open
 * flag into one map and sends it as the single encrypted form field "i", unlike the pay requests,
 * which send plain form fields. The path joins CRREDIT_URL and ACTIVITY_URL.
 */
package com.pelnemex.sdk.http.request;

import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Asks for the activity pages of the game; openActivity tells whether the player opened them
 * (1) or the SDK checks on its own (0).
 */
public class ActivityRequest extends AESEncryptRequestBuilder {

    private final int openActivity;

    public ActivityRequest(int openActivity) {
        this.openActivity = openActivity;
    }

    @Override
    public String getPath() {
        return TimeHttpURL.CRREDIT_URL + TimeHttpURL.ACTIVITY_URL;
    }

    @Override
    public RequestBody post() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SdkConfig.getToken());
        params.put("gameId", SDKTool.getInstance().getMconfig().getmProductId());
        params.put("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
        // Sent as text, e.g. 1 becomes "1"; any int passes through unchecked.
        params.put("openActivity", String.valueOf(openActivity));
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("i", getAESEncryptedString(params)).build();
    }
}
