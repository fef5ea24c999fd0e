/*
 * Builds the award-notice request: a fixed path on the credit base URL and a multipart form whose
 * single field "i" carries the AES-encrypted token, game id and project id.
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
 * @描述 奖励通知requet
 */
public class AwardNotifyRequest extends AESEncryptRequestBuilder {

	@Override
	public String getPath() {
		return TimeHttpURL.CRREDIT_URL + "game/activity/credit/getActivityNotice";
	}

	@Override
	public RequestBody post() {
		// The values are read when post() runs, not when the request object is created.
		Map<String, String> params = new HashMap<>();
		params.put("token", SdkConfig.getToken());
		params.put("gameId", SDKTool.getInstance().getMconfig().getmProductId());
		params.put("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("i", getAESEncryptedString(params)).build();
	}
}
