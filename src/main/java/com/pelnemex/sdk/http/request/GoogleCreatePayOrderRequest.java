/*
 * Builds the create-order request for a Google Play purchase: the constructor keeps the order
 * details, and post sends them as plain form fields after playerForm's token, gameId and
 * projectId. The reply is parsed as the server order whose id the confirmation request later sends
 * back.
 */
package com.pelnemex.sdk.http.request;

import com.google.gson.Gson;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.bean.GameOrderInfo;
import com.pelnemex.sdk.http.service.TimeHttpURL;

import okhttp3.RequestBody;


/**
 * Creates the server order for a Google Play purchase; the reply holds the order id that the
 * purchase carries and the confirmation sends back.
 */
public class GoogleCreatePayOrderRequest extends AESEncryptRequestBuilder {

    private final GameOrderInfo info;
    private final String productDetails;
    private final String gameName;
    private final String roleId;
    private final String roleName;
    private final String payType;
    private final String gameUserId;

    /**
     * @param productDetails the store's sku details JSON
     */
    public GoogleCreatePayOrderRequest(GameOrderInfo info, String productDetails, String gameName, String roleId,
                                       String roleName, String payType, String gameUserId) {
        this.info = info;
        this.productDetails = productDetails;
        this.gameName = gameName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.payType = payType;
        this.gameUserId = gameUserId;
    }

    @Override
    public String getPath() {
        return TimeHttpURL.CRREDIT_URL + TimeHttpURL.GOOGLE_CREATE_PAY_ORDER;
    }

    @Override
    public RequestBody post() {
        // Each string goes through nonNull, so a null value is sent as an empty field rather than
        // left out; orderInfo is the Gson JSON of the whole GameOrderInfo, and a null info is sent
        // as the text null.
        return playerForm()
                .addFormDataPart("orderInfo", new Gson().toJson(info))
                .addFormDataPart("productDetails", nonNull(productDetails))
                .addFormDataPart("gameName", nonNull(gameName))
                .addFormDataPart("roleId", nonNull(roleId))
                .addFormDataPart("roleName", nonNull(roleName))
                .addFormDataPart("payType", nonNull(payType))
                .addFormDataPart("gameUserId", nonNull(gameUserId))
                .build();
    }
}
