/*
 * Immutable order described by the game: fifteen strings set once in the constructor and read
 * through getters. isIncomplete is the only check on them and requires six of the fields; toString
 * lists all of them. Every value, amount included, is kept as text with no parsing or format
 * check, so an amount such as "abc" still passes isIncomplete.
 */
package com.welnemex.sdk.frame.info;

import android.text.TextUtils;

/**
 * An order as the game describes it, built by the game in SubmitCpTradeSnListener.
 */
public class OrderInfo {
    /**
     * The field order matches the constructor's parameter order, which callers must follow
     * exactly: all fifteen are strings, so a swapped pair still compiles.
     */
    private final String amount;
    private final String currencyCode;
    private final String gameName;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String goodsId;
    private final String goodsName;
    private final String goodsDesc;
    private final String productId;
    private final String productName;
    private final String cpTradeSn;
    private final String extData;

    /**
     * Arguments are stored as given; null or empty values are accepted and surface only through
     * isIncomplete.
     */
    public OrderInfo(String amount, String currencyCode, String gameName, String serverId, String serverName,
                     String roleId, String roleName, String roleLevel, String goodsId, String goodsName,
                     String goodsDesc, String productId, String productName, String cpTradeSn, String extData) {
        this.amount = amount;
        this.currencyCode = currencyCode;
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
     * An order the SDK cannot place: it lacks the amount, the currency, the server, the role,
     * the store product or the game's own order number.
     */
    public boolean isIncomplete() {
        // TextUtils.isEmpty treats null and "" alike. An order with every field set except an
        // empty cpTradeSn is incomplete, while empty goods, role name, server name or ext data
        // never make it so.
        return TextUtils.isEmpty(amount) || TextUtils.isEmpty(currencyCode) || TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(cpTradeSn);
    }

    /**
     * Getters return the stored references, null included.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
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

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        // Fields print in constructor order, a null one as null, and role names and ext data
        // appear verbatim.
        return "OrderInfo{amount='" + amount + "', currencyCode='" + currencyCode + "', gameName='" + gameName
                + "', serverId='" + serverId + "', serverName='" + serverName + "', roleId='" + roleId
                + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "', goodsId='" + goodsId
                + "', goodsName='" + goodsName + "', goodsDesc='" + goodsDesc + "', productId='" + productId
                + "', productName='" + productName + "', cpTradeSn='" + cpTradeSn + "', extData='" + extData + "'}";
    }
}
