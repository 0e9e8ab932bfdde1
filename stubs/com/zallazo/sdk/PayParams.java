// Stand-in for the aggregator host's pay parameters, written for this project: what the game asks
// to buy. price is in fen (1/100 yuan); orderID is the game's own order id.
package com.zallazo.sdk;

public class PayParams {

    private String productName;
    private String productDesc;
    private String productId;
    private int price;
    private String orderID;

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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
