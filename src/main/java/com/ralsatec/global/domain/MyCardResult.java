/*
 * Holds a payment order returned by the server. parseJson runs the base Result parsing and then
 * copies goods, amount, order number, currency and the order and callback URLs from one flat JSON
 * object. The setters let callers fill or adjust the same fields directly. customMsg is reachable
 * only through its setter, since parseJson does not read it.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.httplibrary.http.JsonParseInterface;

import org.json.JSONObject;

public class MyCardResult extends Result implements JsonParseInterface {
    // 参数设置
    private String goodsId;

    private double amount;

    private String hgOrderNum;

    private String goodsName;

    private String currency; // 币种

    private String orderUrl;

    private String callbackUrl;

    private String failedCallbackUrl;

    private String customMsg;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public void setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getFailedCallbackUrl() {
        return failedCallbackUrl;
    }

    public void setFailedCallbackUrl(String failedCallbackUrl) {
        this.failedCallbackUrl = failedCallbackUrl;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        this.goodsId = json.optString("goodsId", "");
        // Parsed with optDouble, so a missing or non-numeric "amount" becomes 0.
        this.amount = json.optDouble("amount", 0);
        this.hgOrderNum = json.optString("hgOrderNum", "");
        this.goodsName = json.optString("goodsName", "");
        this.currency = json.optString("currency", "");
        this.orderUrl = json.optString("orderUrl", "");
        // The two callback URLs fall back to null, not "", so callers must check for null when a
        // key is missing; the other strings come back as "" instead.
        this.callbackUrl = json.optString("callbackUrl", null);
        this.failedCallbackUrl = json.optString("failedCallbackUrl", null);
    }
}
