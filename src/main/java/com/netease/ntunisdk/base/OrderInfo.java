package com.netease.ntunisdk.base;

/** An order the game asks a channel to pay (checkOrder). */
public class OrderInfo {
    private String productId;
    private String productName;
    private float productPrice;
    private String orderId;
    private String sdkOrderId;
    private String orderDesc;
    private String orderEtc;
    private String extendJson;
    private String uid;
    private String dataJson;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public OrderInfo(OrderInfo other) {
        productId = other.productId;
        productName = other.productName;
        productPrice = other.productPrice;
        orderId = other.orderId;
        sdkOrderId = other.sdkOrderId;
        orderDesc = other.orderDesc;
        orderEtc = other.orderEtc;
        extendJson = other.extendJson;
        uid = other.uid;
        dataJson = other.dataJson;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    /** The order's id at the channel's pay server, which the channel pays (the netease channel: mpay's order). */
    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    /** The kind of pay the game asks for (e.g. "SIGN_PAY": by the account's signed contract). */
    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getExtendJson() {
        return extendJson;
    }

    public String getUid() {
        return uid;
    }

    public String getDataJson() {
        return dataJson;
    }

    /** The order's data from the game's server (e.g. its H5 cashier page: "cashier_url"). */
    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
