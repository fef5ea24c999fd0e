package com.pelnemex.sdk.http;

import com.misaza.time.wallet.basiclib.http.RequestBuilder;
import com.misaza.time.wallet.basiclib.util.AESCipher;
import com.misaza.time.wallet.basiclib.util.KeyManager;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MultipartBody;

/**
 * Base of the SDK's requests. Requests that hide their parameters send them as one form field "i":
 * the parameters as a JSON object, AES-encrypted with the trade key (see AESCipher).
 */
public abstract class AESEncryptRequestBuilder extends RequestBuilder {

    /**
     * The parameters as one JSON object text, e.g. {"token":"t","gameId":"356"}.
     */
    public static String params2String(Map<String, String> params) {
        // Key order in the text follows the map's iteration order, so a HashMap gives no fixed
        // order.
        return new JSONObject(params).toString();
    }

    /**
     * Empty when the parameters cannot be encrypted (no trade key set), so the server refuses the
     * request.
     */
    protected String getAESEncryptedString(Map<String, String> params) {
        try {
            // Any failure, a missing trade key included, is caught below and never thrown to the
            // caller.
            return AESCipher.aesEncryptString(params2String(params), KeyManager.getInstance().getsTradeKey());
        } catch (Exception e) {
            Logger.log("AESEncryptRequestBuilder", "encrypt failed: " + e.getMessage());
            // The request is still sent, just with an empty field.
            return "";
        }
    }

    /**
     * A form that starts with the player's token and the game's ids, as the pay requests send them.
     */
    protected static MultipartBody.Builder playerForm() {
        // The token goes through nonNull because okhttp form parts take no null value. The ids are
        // read from the SDK config, so init must have run first.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", nonNull(SdkConfig.getToken()))
                .addFormDataPart("gameId", SDKTool.getInstance().getMconfig().getmProductId())
                .addFormDataPart("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
    }

    /**
     * Turns null into "" so it can go into a form part.
     */
    protected static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
