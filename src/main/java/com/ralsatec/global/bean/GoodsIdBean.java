package com.ralsatec.global.bean;

/**
 * Pairs the game's goods id with the Google Play product id.
 */
public class GoodsIdBean {

    /**
     * Both ids are set once in the constructor and never change. Nothing checks that they belong
     * together.
     */
    private final String gameGoodsId;

    private final String googleGoodsId;

    public GoodsIdBean(String gameGoodsId, String googleGoodsId) {
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }
}
