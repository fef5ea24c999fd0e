package com.pelnemex.sdk.http.request;

import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Asks which store product (Google Play sku) a game item is sold as.
 */
public class GoogleGetPayProductRequest extends AESEncryptRequestBuilder {

    private final String itemId;

    public GoogleGetPayProductRequest(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getPath() {
        return TimeHttpURL.CRREDIT_URL + TimeHttpURL.OBTAINPAYPRRODUCT;
    }

    @Override
    public RequestBody post() {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", nonNull(SdkConfig.getToken()))
                .addFormDataPart("gameId", SDKTool.getInstance().getMconfig().getmProductId())
                .addFormDataPart("projectId", SDKTool.getInstance().getMconfig().getmProjectId())
                .addFormDataPart("itemId", nonNull(itemId))
                .addFormDataPart("payType", "2")
                .build();
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
