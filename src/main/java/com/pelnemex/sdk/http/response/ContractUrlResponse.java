/*
 * Response wrapper whose data field holds the ContractUrl payload, alongside the fields the base
 * response class carries.
 */
package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.http.bean.ContractUrl;

/**
 * @描述 协议地址response
 */
public class ContractUrlResponse extends TimeBasicResponse {
	private ContractUrl data;

	public ContractUrl getData() {
		return data;
	}

	public void setData(ContractUrl data) {
		this.data = data;
	}
}
