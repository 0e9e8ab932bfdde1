/*
 * Builds the HTTP endpoint addresses the SDK calls. Every endpoint except getSdkDomainAddressUrl
 * is the address returned by the MCHApiFactory API object with a fixed path appended, so all of
 * them follow whatever domain that object holds at the moment of the call. getSdkDomainAddressUrl
 * instead uses a fixed host, chosen by Environment.isStg() between staging and production. Nothing
 * is cached, so each getter rebuilds its string on every call.
 */
package com.weldatra.sdk.sdk.constant;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.utils.Environment;

public class UrlMgr {

    private static String getBaseDomainUrl() {
        // Returns the staging host when isStg() is true and the production host otherwise; neither
        // string ends in a slash.
        return Environment.isStg() ? "https://stg.gamesdk.example" : "https://www.gamesdk.example";
    }

    private static String getBaseUrl() {
        // Read anew on every call, so a changed domain takes effect for the next address built.
        return MCHApiFactory.getMCApi().getSdkDomainAddress();
    }

    public static String getSdkDomainAddressUrl() {
        return getBaseDomainUrl();
    }

    public static String getDefaultRefreshUrl() {
        // Returns the bare base address with no path appended.
        return getBaseUrl();
    }
    /********************  基础 ********************/
    public static String getVisitorLoginUrl() {
        return getBaseUrl() + "/api/authorizations/vistor";
    }
    public static String getUserLoginUrl() {
        return getBaseUrl() + "/api/authorizations";
    }
    public static String getUserRegisterUrl() {
        return getBaseUrl() + "/api/register";
    }
    public static String getUserInfoUrl() {
        return getBaseUrl() + "/api/user";
    }
    public static String getUserLogoutUrl() {
        return getBaseUrl() + "/api/authorizations/current";
    }
    public static String getRefreshTokenUrl() {
        // This is the same address as getUserLogoutUrl, so the address alone does not tell the two
        // requests apart.
        return getBaseUrl() + "/api/authorizations/current";
    }

    /********************  第三方登录 / 支付 ********************/
    public static String getThirdPartnerLoginUrl(String partner) {
        // The partner text is inserted as given, with no encoding; for partner "abc" the result is
        // the base address followed by "/api/socials/abc/authorizations".
        return getBaseUrl() + "/api/socials/" + partner + "/authorizations";
    }
    public static String getAlipayUrl() {
        return getBaseUrl() + "/api/payment/alipay";
    }
    public static String getWechatPayUrl() {
        return getBaseUrl() + "/api/payment/wechat";
    }
    public static String getCheckOrderUrl() {
        return getBaseUrl() + "/api/checkorder";
    }

    /********************  其他 ********************/
    public static String getSdkLogoUrl() {
        return getBaseUrl() + "/api/logo";
    }
    public static String getUserAgreementUrl() {
        return getBaseUrl() + "/api/agreement";
    }
    public static String getKefuUrl() {
        return getBaseUrl() + "/api/helps";
    }
    public static String getActiveUrl() {
        return getBaseUrl() + "/api/active";
    }
    public static String getReportTouTiaoUrl() {
        return getBaseUrl() + "/api/devices/game_translate";
    }

    /********************  账号 ********************/

    public static String getPhoneCodeUrl(){
        return getBaseUrl()+"/api/sms/verifycode";
    }
    public static String getChangePWDUrl(){
        return getBaseUrl()+"/api/authorizations/resetpwd";
    }
    public static String getForgetPWDUrl(){
        return getBaseUrl()+"/api/authorizations/findpwd";
    }
    public static String getPhoneRegisterUrl(){
        return getBaseUrl()+"/api/authorizations/mobiregister";
    }
    public static String getCheckIdCardUrl(){
        return getBaseUrl()+"/api/authorizations/checkidcard";
    }
    public static String getBindPhoneUrl(){
        return getBaseUrl()+"/api/authorizations/bindmobi";
    }
    public static String getUserTimeUrl(){
        return getBaseUrl()+"/api/authorizations/userplaytime";
    }
}
