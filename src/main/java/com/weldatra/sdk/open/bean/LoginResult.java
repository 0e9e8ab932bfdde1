/*
 * Carries one login's outcome to the game as five strings, each "" until set; the setters do not
 * check what they are given.
 */
package com.weldatra.sdk.open.bean;

/**
 * What the game receives on login: code "200" is success.
 */
public class LoginResult {

    private String code = "";
    private String userid = "";
    private String account = "";
    private String token = "";
    /**
     * Held exactly as given; no unit or format is parsed here.
     */
    private String expires = "";

    public String getCode() {
        return code;
    }

    /**
     * The setters accept null, so a getter returns null once null has been set; only fields that
     * were never set are guaranteed to be "".
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
