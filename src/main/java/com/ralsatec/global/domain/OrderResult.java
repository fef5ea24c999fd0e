/*
 * Holds the server's order for one store payment. parseJson fills the order number, goods, amount,
 * currency, order URL and subscription flag, after the base class has read the head fields. The
 * setters supply the three locally known values and can replace the order number. parseJson never
 * touches customMsg, gameUserId or promotionApplicable, so a later parse keeps whatever the
 * setters stored.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Order created by the server for a store payment: the SDK order number and the goods, amount and
 * currency to charge. customMsg, gameUserId and promotionApplicable are filled locally before the
 * store purchase starts.
 */
public class OrderResult extends Result {

    private String hgOrderNum;

    private String goodsId;

    private String goodsName;

    private String goodsDesc;

    /**
     * Read with optDouble, so a missing or non-numeric amount becomes 0.
     */
    private double amount;

    private String currency;

    private String orderUrl;

    private int subscribe;

    private String customMsg;

    private String gameUserId;

    private boolean promotionApplicable;

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public void setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    /**
     * 1 for a subscription product, 0 for a one-time purchase.
     */
    public int getSubscribe() {
        return subscribe;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setPromotionApplicable(boolean promotionApplicable) {
        this.promotionApplicable = promotionApplicable;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Runs first, so code, msg and bizCode are taken from the same object before the order
        // fields.
        super.parseJson(json);
        // Each key falls back to an empty string or 0, never to null. After a parse the string
        // getters return non-null values; before any parse they return null.
        hgOrderNum = json.optString("hgOrderNum", "");
        goodsId = json.optString("goodsId", "");
        goodsName = json.optString("goodsName", "");
        goodsDesc = json.optString("goodsDesc", "");
        amount = json.optDouble("amount", 0);
        currency = json.optString("currency", "");
        orderUrl = json.optString("orderUrl", "");
        // A missing key reads as 0, a one-time purchase.
        subscribe = json.optInt("subscribe", 0);
    }
}
