/*
 * Carries one purchase order: amount and currency, game, server, role, goods and product details,
 * a cp trade number, extra data, an orderId set later, and the user id. It can be built from
 * separate strings or copied from an OrderInfo, and either way the user id is taken from UserInfo
 * when the object is created. Only orderId can change after construction. hasOrderId reports
 * whether a non-empty id has been set, and toString prints every field.
 */
package com.welnemex.sdk.core.info;

import android.text.TextUtils;

import com.welnemex.sdk.frame.info.OrderInfo;

public class IabOrderInfo {
    /**
     * Starts empty, so hasOrderId is false until setOrderId receives a non-empty value.
     */
    private String orderId = "";
    /**
     * This initializer runs before either constructor body, so each order records the UserInfo id
     * current at creation. A later setUserId or UserInfo.clear leaves it unchanged, and an order
     * created after clear carries an empty id.
     */
    private String userId = UserInfo.getInstance().getUserId();
    private String money;
    private String moneyType;
    private String gameName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String goodsId;
    private String goodsName;
    private String goodsDesc;
    private String productId;
    private String productName;
    private String cpTradeSn;
    private String extData;

    /**
     * Arguments are stored as given, with no checks; null values are kept and print as null in
     * toString.
     */
    public IabOrderInfo(String money, String moneyType, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productId, String productName, String cpTradeSn, String extData) {

        this.money = money;
        this.moneyType = moneyType;
        this.gameName = gameName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.productId = productId;
        this.productName = productName;
        this.cpTradeSn = cpTradeSn;
        this.extData = extData;
    }

    /**
     * No check is made, so passing null or an empty string leaves hasOrderId false.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtData() {
        return extData;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns productId, the same value as getProductId.
     */
    public String getThirdGoodsId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both read as having no id.
     */
    public boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    @Override
    public String toString() {
        return "IabOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", userId='" + userId + '\'' +
                ", money='" + money + '\'' +
                ", moneyType='" + moneyType + '\'' +
                ", gameName='" + gameName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", cpTradeSn='" + cpTradeSn + '\'' +
                ", extData='" + extData + '\'' +
                '}';
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    /**
     * Copies each field through OrderInfo's getters, with the amount going to money and the
     * currency code to moneyType. orderId stays empty, and passing null throws
     * NullPointerException at the first getter call.
     */
    public IabOrderInfo(OrderInfo info) {
        this.money = info.getAmount();
        this.moneyType = info.getCurrencyCode();
        this.gameName = info.getGameName();
        this.serverId = info.getServerId();
        this.serverName = info.getServerName();
        this.roleId = info.getRoleId();
        this.roleName = info.getRoleName();
        this.roleLevel = info.getRoleLevel();
        this.goodsId = info.getGoodsId();
        this.goodsName = info.getGoodsName();
        this.goodsDesc = info.getGoodsDesc();
        this.productId = info.getProductId();
        this.productName = info.getProductName();
        this.cpTradeSn = info.getCpTradeSn();
        this.extData = info.getExtData();
    }
}
