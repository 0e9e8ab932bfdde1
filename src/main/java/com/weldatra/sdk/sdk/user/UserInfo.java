/*
 * A mutable holder for one user's profile and session values. Only UserCenter is shown calling it.
 * The constructor and clear() assign the same defaults: empty strings, age 0, play time 0,
 * interval 60, expires "0", bind phone "0", user type "1" and id check switch "1". This makes a
 * fresh object and a cleared one look the same. The accessors plainly read and write fields,
 * though some names differ from the field behind them: the token is access_token, the message is
 * message, and the bind-phone value is isBindPhone.
 */
package com.weldatra.sdk.sdk.user;

public class UserInfo {
    //登录密码
    private String password = "";
    //昵称
    private String nikeName = "";

    /**
     * Field initializers run before this body, so the assignments here decide the starting values.
     * For password and nikeName, which are not touched here, the initializers apply.
     */
    public UserInfo() {
        age = 0;
        user_id = "";
        account = "";
        loginAccount = "";
        openId = "";
        access_token = "";
        sign = "";
        timeStamp = "";
        message = "";
        expires = "0";
        isCheckIdCard = false;
        isBindPhone = "0";
        userType = "1";
        this.idCheckSwitch = "1";
        this.playTime = 0;
        this.playTimeInterval = 60;
    }

    /**
     * Covers every field the constructor sets plus password and nikeName. Any new field must be
     * added here too, or a cleared user keeps its old value.
     */
    public void clear() {
        password = "";//登录密码
        nikeName = "";//昵称
        age = 0;
        user_id = "";
        account = "";
        loginAccount = "";
        openId = "";
        access_token = "";
        sign = "";
        timeStamp = "";
        message = "";
        // expires is a numeric string, and "0" is what UserCenter.getExpires treats as unset.
        expires = "0";
        isCheckIdCard = false;
        isBindPhone = "0";
        userType = "1";
        this.idCheckSwitch = "1";
        this.playTime = 0;
        this.playTimeInterval = 60;

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    private String openId;
    private String sign;
    private int age = 0;
    private int playTime = 0;
    private int playTimeInterval = 60;
    private String timeStamp;
    private String user_id;
    private String account;
    private String loginAccount;
    private String access_token;
    private String message;
    /**
     * Initializers on fields such as this are overwritten by the constructor with the same values.
     */
    private String expires = "0";
    /**
     * Defaults to false, both as an implicit boolean and through the explicit assignment in the
     * constructor and clear().
     */
    private boolean isCheckIdCard;
    private String isBindPhone = "0";
    private String userType = "1";
    private String idCheckSwitch = "1";

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getPlayTime() {
        return playTime;
    }

    /**
     * No range check is made here, so callers may store negative values.
     */
    public void setPlayTime(int play_Time) {
        this.playTime = play_Time;
    }

    public int getPlayTimeInterval() { return playTimeInterval; }

    public void setPlayTimeInterval(int playTime_Interval) { this.playTimeInterval = playTime_Interval; }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {

        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getToken() {
        return access_token;
    }

    /**
     * Stored in access_token; UserCenter.setToken calls this together with setExpires.
     */
    public void setToken(String token) {
        this.access_token = token;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public String getExpires() {
        return expires;
    }

    /**
     * Kept as a string; UserCenter parses it with Integer.parseInt.
     */
    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getBindPhone(){
        return isBindPhone;
    }

    /**
     * Holds a string flag with default "0", not a phone number.
     */
    public void setBindPhone(String bindPhone) {
        isBindPhone = bindPhone;
    }

    public String getIdCheckSwitch() {
        return idCheckSwitch;
    }

    public void setIdCheckSwitch(String idCheckSwitch) {
        this.idCheckSwitch = idCheckSwitch;
    }

    public boolean isCheckIdCard() {
        return isCheckIdCard;
    }

    public void setCheckIdCard(boolean checkIdCard) {
        isCheckIdCard = checkIdCard;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Includes all fields except playTime and playTimeInterval, each value in single quotes, the
     * int and the boolean included.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "password='" + password + '\'' +
                ", nikeName='" + nikeName + '\'' +
                ", age='" + age + '\'' +
                ", user_id='" + user_id + '\'' +
                ", account='" + account + '\'' +
                ", loginAccount='" + loginAccount + '\'' +
                ", openId='" + openId + '\'' +
                ", access_token='" + access_token + '\'' +
                ", sign='" + sign + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", message='" + message + '\'' +
                ", expires='" + expires + '\'' +
                ", isCheckIdCard='" + isCheckIdCard + '\'' +
                ", isBindPhone='" + isBindPhone + '\'' +
                ", userType='" + userType + '\'' +
                ", idCheckSwitch='" + idCheckSwitch + '\'' +
                '}';
    }
}
