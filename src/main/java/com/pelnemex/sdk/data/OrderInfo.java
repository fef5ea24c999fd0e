/*
 * Holds the details of one purchase order as plain strings: game, server, role, item, amount,
 * order id and extra data. Every setter except setServerCallBackUrl returns this, so an order can
 * be built in one chained expression. Nothing is validated or converted.
 */
package com.pelnemex.sdk.data;

public class OrderInfo {
    private String gameName;
    private String orderAdditionalInfo;
    private String itemId;
    private String itemName;
    private String roleId;
    /**
     * Kept as a string; no numeric format is checked here.
     */
    private String amount;
    private String orderId;
    private String roleName;
    private String serverId;
    private String gameUserId;
    /**
     * Set apart from the chain, since its setter returns nothing.
     */
    private String serverCallBackUrl;

    public String getItemId() {
        return itemId;
    }

    /**
     * Returns this so the next setter can be called on the result.
     */
    public OrderInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public String getItemName() {
        return itemName;
    }

    public OrderInfo setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public OrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public OrderInfo setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public OrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getGameName() {
        return gameName;
    }

    public OrderInfo setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public OrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getOrderAdditionalInfo() {
        return orderAdditionalInfo;
    }

    public OrderInfo setOrderAdditionalInfo(String orderAdditionalInfo) {
        this.orderAdditionalInfo = orderAdditionalInfo;
        return this;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public OrderInfo setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
        return this;
    }

    public String getServerCallBackUrl() {
        return serverCallBackUrl;
    }

    /**
     * Returns void, so it cannot be chained like the other setters and must be called as its own
     * statement.
     */
    public void setServerCallBackUrl(String serverCallBackUrl) {
        this.serverCallBackUrl = serverCallBackUrl;
    }
}
