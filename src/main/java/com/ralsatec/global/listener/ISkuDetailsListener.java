package com.ralsatec.global.listener;

import com.ralsatec.global.bean.SkuDetailBean;

import java.util.List;

/**
 * Result of a store product-details query.
 */
public interface ISkuDetailsListener {
    /**
     * One bean per product the store returned.
     */
    void onSuccess(List<SkuDetailBean> skuDetails);

    void onFailed(String msg);
}
