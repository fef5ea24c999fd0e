/*
 * Plain holder for a payment result: the third-party order id, a signature, order data, a numeric
 * status, currency, amount and an order number, plus an extras map for channel-specific values.
 * Most setters return this, so fields can be set in one chain, for example new
 * PayResult().setOrderId(id).setStatus(s).setAmount(a). setCurrency returns void and must be
 * called on its own.
 */
package com.ralsatec.global.third.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 支付返回对象
 */
@SuppressWarnings("unused")
public class PayResult {
    /**
     * 第三方 order id
     */
    private String orderId;
    /**
     * 第三方用于校验的签名
     */
    private String signature;
    /**
     * 第三方订单数据
     */
    private String data;
    /**
     * 第三方返回的支付结果的数值
     */
    private int status;
    /**
     * 商品的币种
     */
    private String currency;
    /**
     * 商品的售卖价格
     */
    private double amount;
    /**
     * 订单号
     */
    private String hgOrderNum;

    /**
     * 第三方自定义扩展字段
     */
    private final Map<String, Object> extra = new HashMap<>();

    public PayResult() {
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public Object getExtra(String key) {
        return extra.get(key);
    }

    /**
     * Returns the backing map itself, so additions made through it show up in getExtra(key), and
     * the reverse holds too.
     */
    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * An unset status reads 0 and an unset amount reads 0.0, so a zero here does not by itself
     * show that the field was filled.
     */
    public int getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    public void putExtra(String key, Object value) {
        extra.put(key, value);
    }


    public PayResult setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public PayResult setData(String data) {
        this.data = data;
        return this;
    }

    public PayResult setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
        return this;
    }

    public PayResult setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayResult setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public PayResult setStatus(int status) {
        this.status = status;
        return this;
    }
}
