/*
 * Holds one payment option for a purchasable item as parsed from a server JSON object, and writes
 * it back to JSON under the same keys. parseJson fills the public fields, resolves the PayType
 * from payId and webPayType, and derives a display channelName. buildJson and toString serialize
 * the fields but not type or channelName. isValid lets callers filter options. getPayChannel lets
 * callers unwrap an option, and a grouping subclass overrides it to return its selected child.
 */
package com.ralsatec.global.third.pay;

import android.text.TextUtils;

import com.ralsatec.global.httplibrary.http.JsonParseInterface;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChannel implements JsonParseInterface {

    /**
     * Keys shared by buildJson and parseJson, so changing one changes both the JSON that is read
     * and the JSON that is written.
     */
    static final String K_PAYID = "payId";
    static final String K_PROPID = "propId";
    static final String K_PROPNAME = "propName";
    static final String K_GOODSID = "goodsId";
    static final String K_PRICE = "price";
    static final String K_CURRENCY = "currency";
    static final String K_SHOWONWIFI = "showOnWifi";
    static final String K_PAYSUBTYPE = "paySubType";
    static final String K_WEBPAYTYPE = "webPayType";
    static final String K_PAYALIAS = "payAlias";

    static final String K_REGIONCODE = "regionCode";
    static final String K_SORT = "sort";
    static final String K_ICON = "icon";
    static final String K_SUBSCRIBE = "subscribe";
    static final String K_PAYCONFID = "payConfId";
    static final String K_LABEL = "label";

    /**
     * Marks an unset payConfId. parseJson stores 0 when the key is absent, and equals falls back
     * to a field-by-field comparison when the argument holds this value.
     */
    public static  final  int DEFAULT_INT = 0;

    public int payId;
    public int propId;
    public String propName;
    public String goodsId;
    public Double price;
    public String currency;

    public boolean showOnWifi;
    public String paySubType;
    public String payAlias;
    public boolean webPayType;

    public String regionCode;
    public int sort;
    public String icon;
    public int subscribe;
    public int payConfId;
    public String label;

    /**
     * Not read from or written to JSON. parseJson only fills it while it is still null, so a name
     * set beforehand survives parsing.
     */
    public String channelName;

    protected PayType type;

    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(K_PAYID, payId);
        obj.put(K_PROPID, propId);
        obj.put(K_PROPNAME, propName);
        obj.put(K_GOODSID, goodsId);
        // A null price, which parseJson produces when no price was parsed, makes put drop the key,
        // so the output omits price rather than writing null.
        obj.put(K_PRICE, price);
        obj.put(K_CURRENCY, currency);
        // showOnWifi goes out as 1 or 0 while webPayType goes out as a JSON boolean, matching how
        // parseJson reads each one.
        obj.put(K_SHOWONWIFI, showOnWifi ? 1 : 0);
        obj.put(K_PAYSUBTYPE, paySubType);
        obj.put(K_PAYALIAS, payAlias);
        obj.put(K_WEBPAYTYPE,webPayType);
        obj.put(K_REGIONCODE,regionCode);
        obj.put(K_SORT,sort);
        obj.put(K_ICON,icon);
        obj.put(K_SUBSCRIBE,subscribe);
        obj.put(K_PAYCONFID,payConfId);
        obj.put(K_LABEL,label);

        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if(o instanceof PayChannel){
            PayChannel payChannel = (PayChannel) o;
            // The argument's payConfId decides the mode. When it is non-zero only payConfId is
            // compared, so two channels with the same payConfId are equal whatever their other
            // fields hold.
            if(payChannel.payConfId!=DEFAULT_INT){
                return payChannel.payConfId==payConfId;
            }
            return  ((payChannel.payId == payId)
                    && (payChannel.propId == propId)
                    && (Objects.equals(payChannel.price, price))
                    && (Objects.equals(payChannel.propName, propName)
                    && Objects.equals(payChannel.currency, currency)
                    && Objects.equals(payChannel.paySubType, paySubType)));
        }
        else {
            return super.equals(o);
        }
    }

    @Override
    public String getShortName() {
        return "paylist";
    }

    public PayType getType() {
        return type;
    }

    public boolean isValid(int netType) {
        return PayTypeHelper.isValid(netType, this);
    }

    @Override
    public void parseJson(JSONObject obj) {
        if (obj == null)
            return;
        // A missing payId becomes -1, which matches no valid PayType, so fromType later returns
        // WEB_PAY or __MAX__ depending on webPayType.
        payId = obj.optInt(K_PAYID, -1);
        propId = obj.optInt(K_PROPID, 0);
        propName = obj.optString(K_PROPNAME, "");
        goodsId = obj.optString(K_GOODSID, "");
        // Double.MIN_VALUE, the smallest positive double, serves as a sentinel for a missing or
        // non-numeric price and is turned into null, so readers of price must handle null.
        price = obj.optDouble(K_PRICE, Double.MIN_VALUE);
        if (price == Double.MIN_VALUE){
            price = null;
        }
        currency = obj.optString(K_CURRENCY, "");
        showOnWifi = 1 == obj.optInt(K_SHOWONWIFI, 0);
        webPayType = obj.optBoolean(K_WEBPAYTYPE,false);
        paySubType = obj.optString(K_PAYSUBTYPE, null);
        payAlias = obj.optString(K_PAYALIAS, "");

        regionCode = obj.optString(K_REGIONCODE, "");
        sort = obj.optInt(K_SORT, 0);
        icon = obj.optString(K_ICON, "");
        subscribe = obj.optInt(K_SUBSCRIBE, 0);
        payConfId = obj.optInt(K_PAYCONFID, 0);
        label = obj.optString(K_LABEL,"");

        type = PayType.fromType(payId,webPayType);
        // For example, a WEB_PAY channel with payAlias "x" gets channelName "x", and an HMS
        // channel gets its defName. __MAX__ is not valid, so its name stays null.
        if(channelName == null){
            if(type == PayType.WEB_PAY && !TextUtils.isEmpty(payAlias)){
                channelName = payAlias;
            }
            else if(type.isValid()){
                channelName = type.getDefName();
            }
        }
    }

    public void setType(PayType t) {
        type = t;
    }

    @Override
    public String toString() {
        try {
            return getShortName() + ":\n" + buildJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return getShortName();
    }

    public PayChannel getPayChannel(){
        return this;
    }
}
