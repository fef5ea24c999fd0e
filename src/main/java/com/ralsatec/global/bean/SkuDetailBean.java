/*
 * Mutable holder of one product's store details, filled through setters and read through getters
 * with no checks, so unset fields stay null or 0. The product is known by two ids side by side,
 * the store's and the game's, and its price appears twice: as display text and as a number in
 * micros.
 */
package com.ralsatec.global.bean;

/**
 * Store details of one product, handed to the game: product ids, formatted price, amount in
 * micros (0.99 = 990000), currency code, title, description and product type.
 */
public class SkuDetailBean {

    private String googleGoodsId;

    private String gameGoodsId;

    /**
     * Ready-made display text, held apart from amount; nothing here keeps the two in step.
     */
    private String price;

    /**
     * A long, since an int tops out at 2147483647 micros, about 2147.48 units; a price of 4999.00
     * is 4999000000 micros and needs the wider type.
     */
    private long amount;

    private String currency;

    private String title;

    private String description;

    private String type;

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // description is left out of this text, while the other fields are printed.
        return "SkuDetailBean{googleGoodsId=" + googleGoodsId + ", gameGoodsId=" + gameGoodsId + ", price=" + price
                + ", amount=" + amount + ", currency=" + currency + ", title=" + title + ", type=" + type + '}';
    }
}
