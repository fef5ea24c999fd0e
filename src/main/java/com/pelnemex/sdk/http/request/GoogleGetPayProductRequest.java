/*
 * Builds the sku lookup for one game item as plain form fields: playerForm's token and game ids,
 * the item id and a fixed payType.
 */
package com.pelnemex.sdk.http.request;

import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;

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
        // A null itemId is sent as an empty field; payType is always "2", the Google Play type
        // SDKTool also defaults to.
        return playerForm()
                .addFormDataPart("itemId", nonNull(itemId))
                .addFormDataPart("payType", "2")
                .build();
    }
}
