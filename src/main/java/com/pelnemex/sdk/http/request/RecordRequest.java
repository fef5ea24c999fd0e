/*
 * Builds one page of the activity record query: the page number given at construction, plus token,
 * game id and project id, is AES-encrypted into a single "i" form field.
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
 * @描述 记录requet
 */
public class RecordRequest extends AESEncryptRequestBuilder {

	/**
	 * Page number sent as pageIndex; it is stored as given, with no range check.
	 */
	private int pageIndex;

	public RecordRequest(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public String getPath() {
		return TimeHttpURL.CRREDIT_URL + "game/activity/credit/getActivityRecord";
	}

	@Override
	public RequestBody post() {
		Map<String, String> params = new HashMap<>();
		params.put("token", SdkConfig.getToken());
		params.put("gameId", SDKTool.getInstance().getMconfig().getmProductId());
		params.put("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
		// Page size is fixed at ten records per request.
		params.put("pageSize", 10 + "");
		params.put("pageIndex", pageIndex + "");
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("i", getAESEncryptedString(params)).build();
	}
}
