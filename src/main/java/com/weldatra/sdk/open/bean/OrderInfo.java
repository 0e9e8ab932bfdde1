/*
 * Plain holder for one purchase: product text, product id, amount and extendInfo, with the string
 * fields "" until set. getGoodsPrice derives the yuan text from the amount.
 */
package com.weldatra.sdk.open.bean;

import java.math.BigDecimal;

/**
 * One purchase. amount is in fen (1/100 yuan); extendInfo carries the game's own order id.
 */
public class OrderInfo {

    private String productName = "";
    private String productDesc = "";
    private String productId = "";
    /**
     * Defaults to 0, which getGoodsPrice shows as "0.00".
     */
    private int amount;
    private String extendInfo = "";

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    /**
     * The amount in yuan with two decimals: 600 gives "6.00", 1 gives "0.01".
     */
    public String getGoodsPrice() {
        // valueOf(amount, 2) takes amount as the unscaled value with scale 2, so no rounding
        // happens; a negative amount such as -150 gives "-1.50".
        return BigDecimal.valueOf(amount, 2).toPlainString();
    }
}
