/*
 * Builds the purchase confirmation: the constructor parses the purchase JSON to pull out its token
 * and product id, and post sends them with the raw JSON, its signature, the server order id and
 * the role details as plain form fields after playerForm's fields.
 */
package com.pelnemex.sdk.http.request;

import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;


/**
 * Sends a consumed Google Play purchase (its JSON and signature) for the server to verify and credit
 * to the order.
 */
public class GooglePayOrderConfirmRequest extends AESEncryptRequestBuilder {

    private final String timeOrderId;
    private final String originalJson;
    private final String signature;
    private final String gameName;
    private final String roleId;
    private final String roleName;
    private final String payType;
    private final String purchaseToken;
    private final String productId;

    /**
     * @throws JSONException when originalJson is not the purchase JSON
     */
    public GooglePayOrderConfirmRequest(String timeOrderId, String originalJson, String signature, String gameName,
                                        String roleId, String roleName, String payType) throws JSONException {
        // Parsed first so a bad or null originalJson throws before any field is set; null becomes
        // "", which JSONObject rejects, so originalJson is never null once constructed.
        JSONObject purchase = new JSONObject(originalJson == null ? "" : originalJson);
        this.timeOrderId = timeOrderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.gameName = gameName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.payType = payType;
        // Takes purchaseToken, else token, else ""; e.g. {"productId":"p1","token":"t9"} gives
        // purchaseToken t9 and productId p1.
        this.purchaseToken = purchase.optString("purchaseToken", purchase.optString("token"));
        this.productId = purchase.optString("productId");
    }

    @Override
    public String getPath() {
        return TimeHttpURL.CRREDIT_URL + TimeHttpURL.GOOGLE_PAY_ORDER_CONFIRM;
    }

    @Override
    public RequestBody post() {
        // purchaseToken, productId and originalJson skip nonNull because the constructor already
        // made them non-null.
        return playerForm()
                .addFormDataPart("timeOrderId", nonNull(timeOrderId))
                .addFormDataPart("purchaseToken", purchaseToken)
                .addFormDataPart("productId", productId)
                .addFormDataPart("originalJson", originalJson)
                .addFormDataPart("signature", nonNull(signature))
                .addFormDataPart("gameName", nonNull(gameName))
                .addFormDataPart("roleId", nonNull(roleId))
                .addFormDataPart("roleName", nonNull(roleName))
                .addFormDataPart("payType", nonNull(payType))
                .build();
    }
}
