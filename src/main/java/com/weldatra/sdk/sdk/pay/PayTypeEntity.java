/*
 * Holds five boolean flags, each false until its setter runs; nothing here ties one flag to
 * another.
 */
package com.weldatra.sdk.sdk.pay;

/**
 * Which ways of paying the pay screen offers, and whether they go through WAP pages.
 */
public class PayTypeEntity {
    private boolean haveZFB;
    private boolean haveWX;
    private boolean haveJBY;
    private boolean haveHFB;
    private boolean wapPay;

    /**
     * Getters return the stored flag as is.
     */
    public boolean isHaveZFB() {
        return haveZFB;
    }

    public void setHaveZFB(boolean haveZFB) {
        this.haveZFB = haveZFB;
    }

    public boolean isHaveWX() {
        return haveWX;
    }

    public void setHaveWX(boolean haveWX) {
        this.haveWX = haveWX;
    }

    public void setHaveJBY(boolean haveJBY) {
        this.haveJBY = haveJBY;
    }

    public void setHaveHFB(boolean haveHFB) {
        this.haveHFB = haveHFB;
    }

    public boolean isWapPay() {
        return wapPay;
    }

    public void setWapPay(boolean wapPay) {
        this.wapPay = wapPay;
    }
}
