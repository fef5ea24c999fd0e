/*
 * An order record that the two static factories fill from either a Google Play SkuDetails or a
 * ChannelProduct, leaving the setters for later edits. Both factories use paymentId as the order
 * id and mUrl as the product id. They set the quantity to 1 and stamp the creation time twice,
 * once as a formatted string and once as epoch milliseconds. They put the literal "otherJson" in
 * otherJson, mGameUserId in serverId and pay_order_app_external_ref in serverCallBackUrl. Prices
 * pass through PriceParser.normalizePrice before becoming BigDecimal values.
 */
package com.pelnemex.sdk.http.bean;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.pelnemex.sdk.data.ChannelProduct;
import com.pelnemex.sdk.util.PriceParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameOrderInfo {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * Both factories set this to 1, so the total price they set matches the unit price.
     */
    private int productNumber;
    private BigDecimal productPrice;
    private String productCurrency;
    /**
     * Local time formatted as yyyy-MM-dd'T'HH:mm:ss followed by a numeric zone offset such as
     * +0800, using the device's default time zone.
     */
    private String orderCreateDate;
    /**
     * Epoch milliseconds, read separately from the string date, so the two values can differ by
     * the few milliseconds between the calls.
     */
    private Long orderCreateDateTimestamp;
    private String orderAdditionalInfo;
    private String otherJson;
    private String serverId;
    private String serverCallBackUrl;
    /**
     * In the Google factory this is parsed from the same normalized string as productPrice; in the
     * channel factory it is parsed from the raw channel price.
     */
    private BigDecimal productTotalPrice;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getOrderCreateDate() {
        return orderCreateDate;
    }

    public void setOrderCreateDate(String orderCreateDate) {
        this.orderCreateDate = orderCreateDate;
    }

    public Long getOrderCreateDateTimestamp() {
        return orderCreateDateTimestamp;
    }

    public void setOrderCreateDateTimestamp(Long orderCreateDateTimestamp) {
        this.orderCreateDateTimestamp = orderCreateDateTimestamp;
    }

    public String getOrderAdditionalInfo() {
        return orderAdditionalInfo;
    }

    public void setOrderAdditionalInfo(String orderAdditionalInfo) {
        this.orderAdditionalInfo = orderAdditionalInfo;
    }

    public String getOtherJson() {
        return otherJson;
    }

    public void setOtherJson(String otherJson) {
        this.otherJson = otherJson;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerCallBackUrl() {
        return serverCallBackUrl;
    }

    public void setServerCallBackUrl(String serverCallBackUrl) {
        this.serverCallBackUrl = serverCallBackUrl;
    }


    public BigDecimal getProductTotalPrice() {
        return productTotalPrice;
    }

    public void setProductTotalPrice(BigDecimal productTotalPrice) {
        this.productTotalPrice = productTotalPrice;
    }

    /**
     * Builds an order from a Google Play product. The price fields stay null when the SKU price
     * string is null or empty.
     */
    public static GameOrderInfo getGoogleGameOrderInstance(SkuDetails productDetails, String mUrl,
                                                           String mCallBackUrl, String mCallBackInfo, String mServerCode, String paymentId,
                                                           String mGameUserId, String mGameUserName, String pay_order_app_external_ref) {

        // SkuDetails.getPrice returns the formatted display price, currency symbol included, not
        // JSON; normalizePrice must turn it into text BigDecimal can parse.
        String skuDetailsJson = productDetails.getPrice();

        GameOrderInfo gameOrderInfoBean;
        gameOrderInfoBean = new GameOrderInfo();
        gameOrderInfoBean.setOrderId(paymentId);
        gameOrderInfoBean.setProductId(mUrl);
        gameOrderInfoBean.setProductName(productDetails.getTitle());
        gameOrderInfoBean.setProductNumber(1);
        gameOrderInfoBean.setProductCurrency(productDetails.getPriceCurrencyCode());
        // A new SimpleDateFormat is created on each call; it uses the default locale and time
        // zone.
        String orderCreateDateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
        gameOrderInfoBean.setOrderCreateDate(orderCreateDateStr);
        gameOrderInfoBean.setOrderCreateDateTimestamp(System.currentTimeMillis());

        // TextUtils.isEmpty is true for both null and "", so either one falls back to the literal
        // "resource".
        if (TextUtils.isEmpty(mGameUserName)) {
            gameOrderInfoBean.setOrderAdditionalInfo("resource");
        } else {
            gameOrderInfoBean.setOrderAdditionalInfo(mGameUserName);
        }
        gameOrderInfoBean.setOtherJson("otherJson");
        gameOrderInfoBean.setServerId(mGameUserId);
        gameOrderInfoBean.setServerCallBackUrl(pay_order_app_external_ref);

        try {
            // Price and total are set together, or both are left null.
            if (!TextUtils.isEmpty(skuDetailsJson)) {
                gameOrderInfoBean.setProductPrice(new BigDecimal(PriceParser.normalizePrice(skuDetailsJson)));
                gameOrderInfoBean.setProductTotalPrice(new BigDecimal(PriceParser.normalizePrice(skuDetailsJson)));
            }
        } catch (NumberFormatException e) {
            skuDetailsJson = PriceParser.normalizePrice(skuDetailsJson);
            gameOrderInfoBean.setProductPrice(new BigDecimal(skuDetailsJson.replace(".", "")));
            gameOrderInfoBean.setProductTotalPrice(new BigDecimal(skuDetailsJson.replace(".", "")));
        }
        return gameOrderInfoBean;

    }



    /**
     * Builds an order from a channel product. Unlike the Google factory, a NumberFormatException
     * from either price parse is not caught here.
     */
    public static GameOrderInfo getJinliuGameOrderInstance(ChannelProduct channelProduct, String mUrl,
                                                           String mCallBackUrl, String mCallBackInfo, String mServerCode, String paymentId,
                                                           String mGameUserId, String mGameUserName, String pay_order_app_external_ref) {

        GameOrderInfo gameOrderInfoBean;
        gameOrderInfoBean = new GameOrderInfo();
        gameOrderInfoBean.setOrderId(paymentId);
        gameOrderInfoBean.setProductId(mUrl);
        gameOrderInfoBean.setProductName(channelProduct.getChannelProductName());
        gameOrderInfoBean.setProductNumber(1);
        gameOrderInfoBean.setProductPrice(new BigDecimal(PriceParser.normalizePrice(channelProduct.getChannelProductPrice())));
        // When mGameUserName is exactly "3", the currency is forced to "TWD" and the product's own
        // currency is ignored.
        if ("3".equals(mGameUserName)){
            gameOrderInfoBean.setProductCurrency("TWD");
        }else {
            gameOrderInfoBean.setProductCurrency(channelProduct.getChannelProductCurrency());
        }
        String orderCreateDateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
        gameOrderInfoBean.setOrderCreateDate(orderCreateDateStr);
        gameOrderInfoBean.setOrderCreateDateTimestamp(System.currentTimeMillis());

        // The additional info is always "resource" here; mGameUserName only picks the currency.
        gameOrderInfoBean.setOrderAdditionalInfo("resource");
        gameOrderInfoBean.setOtherJson("otherJson");
        gameOrderInfoBean.setServerId(mGameUserId);
        gameOrderInfoBean.setServerCallBackUrl(pay_order_app_external_ref);
        gameOrderInfoBean.setProductTotalPrice(new BigDecimal(channelProduct.getChannelProductPrice()));

        return gameOrderInfoBean;
    }

}
