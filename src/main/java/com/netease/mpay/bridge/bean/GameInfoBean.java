/*
 * Mutable holder for a purchase's product id, order id, server id, role id and pass-through extra
 * value. It has no checks and no constructor arguments, so every field stays null until its setter
 * runs.
 */
package com.netease.mpay.bridge.bean;

public class GameInfoBean {
    private String productId;         //游戏商品id
    private String orderId;           //上层订单号
    private String serverId;          //服务器ID
    private String roleId;            //角色ID
    private String extra;             //透传字段

    public String getOrderId(){
        return orderId;
    }

    public String getExtra(){
        return extra;
    }

    public String getProductId(){
        return productId;
    }

    public String getRoleId(){
        return roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

}
