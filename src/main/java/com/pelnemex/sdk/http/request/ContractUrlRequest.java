/*
 * Requests the contract URL for the configured game, sending gameId as a plain form field rather
 * than inside an encrypted "i" field as the award and record requests do.
 */
package com.pelnemex.sdk.http.request;

import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @描述 协议地址请求requet
 */
public class ContractUrlRequest extends AESEncryptRequestBuilder {
	@Override
	public String getPath() {
		return TimeHttpURL.CRREDIT_URL + "config/getContractUrl";
	}

	@Override
	public RequestBody post() {
		return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("gameId",
				SDKTool.getInstance().getMconfig().getmProductId()).build();
	}
}
