/*
 * Holds the details of one purchase order, filled through setters that each return the same
 * instance so calls can be chained. The order moves between Android components as a Parcelable:
 * writeToParcel writes nine strings and then one int, and the Parcel constructor reads them back
 * in exactly that order, so the two lists must change together. buildJson turns the order into a
 * JSONObject under its own key names. The callback URL and the promotion flag are not put in that
 * JSON and can only be read through their getters.
 */
package com.ralsatec.global;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Parcelable {
    private String cpOrderId;
    /**
     * Starts as an empty string so a new order's JSON carries "gameUserId" as "". A parcelled null
     * or setGameUserId(null) replaces that default.
     */
    private String gameUserId = "";
    private String extendJson;
    private String productId;
    private String gameServerId;
    private String gameServerName;
    private String notifyUrl;
    private String roleId;
    private String roleName;
    /**
     * Kept as a plain int through the parcel; the setter accepts any value without checking it.
     */
    private int usePromotion = 0;

    public OrderInfo() {
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. Because nine of them are
     * strings, a swap here would silently put one value, such as extendJson, into another field,
     * such as productId.
     */
    protected OrderInfo(Parcel in) {
        this.productId = in.readString();
        this.extendJson = in.readString();
        this.cpOrderId = in.readString();
        this.roleId = in.readString();
        this.gameServerId = in.readString();
        this.roleName = in.readString();
        this.gameServerName = in.readString();
        this.notifyUrl = in.readString();
        this.gameUserId = in.readString();
        this.usePromotion = in.readInt();
    }

    /**
     * The Android framework uses this to rebuild instances and arrays from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * Maps each field to an external key, for example productId to "goodsId" and extendJson to
     * "customMsg". JSONObject.put removes a key whose value is null, so unset fields are left out
     * instead of being sent as null.
     */
    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("goodsId", this.productId);
        json.put("customMsg", this.extendJson);
        json.put("cpOrder", this.cpOrderId);
        json.put("roleId", this.roleId);
        json.put("serverId", this.gameServerId);
        json.put("roleName", this.roleName);
        json.put("serverName", this.gameServerName);
        json.put("gameUserId", this.gameUserId);
        return json;
    }

    public String getCallbackUrl() {
        return this.notifyUrl;
    }

    public String getCustomMsg() {
        return this.extendJson;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public String getServerName() {
        return this.gameServerName;
    }

    public String getGoodsId() {
        return this.productId;
    }

    public int getPromotionApplicable() {
        return this.usePromotion;
    }

    public String getServerId() {
        return this.gameServerId;
    }

    public String getCpOrder() {
        return this.cpOrderId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public OrderInfo setCallbackUrl(String callbackUrl) {
        this.notifyUrl = callbackUrl;
        return this;
    }

    public OrderInfo setCpOrder(String cpOrder) {
        this.cpOrderId = cpOrder;
        return this;
    }

    public OrderInfo setCustomMsg(String customMsg) {
        this.extendJson = customMsg;
        return this;
    }

    public OrderInfo setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
        return this;
    }

    public OrderInfo setGoodsId(String goodsId) {
        this.productId = goodsId;
        return this;
    }

    public OrderInfo setPromotionApplicable(int promotionApplicable) {
        this.usePromotion = promotionApplicable;
        return this;
    }

    public OrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public OrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public OrderInfo setServerId(String serverId) {
        this.gameServerId = serverId;
        return this;
    }

    public OrderInfo setServerName(String serverName) {
        this.gameServerName = serverName;
        return this;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and an int and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.extendJson);
        dest.writeString(this.cpOrderId);
        dest.writeString(this.roleId);
        dest.writeString(this.gameServerId);
        dest.writeString(this.roleName);
        dest.writeString(this.gameServerName);
        dest.writeString(this.notifyUrl);
        dest.writeString(this.gameUserId);
        dest.writeInt(this.usePromotion);
    }
}
