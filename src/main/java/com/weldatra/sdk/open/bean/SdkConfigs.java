/*
 * Static store that the host fills at start. setSdkConfigs takes the name, id and server address,
 * setThirdSdkConfig turns the three switches into booleans, and the set...Param methods hold each
 * analytics SDK's keys. Everything is static, so the values are shared across the process and the
 * last call wins. Until the setters run, the string getters return "" and the switch getters
 * return false.
 */
package com.weldatra.sdk.open.bean;

/**
 * Settings the game and the host pass in: game name, id and server address, and the switches
 * and keys of the third-party analytics SDKs (a switch is on when it is 1).
 */
public class SdkConfigs {

    private static String gameName = "";
    private static String gameId = "";
    private static String sdkAddress = "";

    private static boolean trackingOpen;
    private static boolean touTiaoOpen;
    private static boolean gdtOpen;

    private static String trackingAppKey = "";
    private static String trackingChannel = "";

    private static String touTiaoAppId = "";
    private static String touTiaoChannel = "";
    private static int touTiaoParam1;
    private static int touTiaoParam2;

    private static String gdtAppId = "";
    private static String gdtAppSecret = "";
    private static String gdtChannel = "";

    private SdkConfigs() {
    }

    /**
     * Values are stored as given, so a null argument makes the matching getter return null instead
     * of "".
     */
    public static void setSdkConfigs(String name, String id, String address) {
        gameName = name;
        gameId = id;
        sdkAddress = address;
    }

    public static String getGameName() {
        return gameName;
    }

    public static String getSdkAddress() {
        return sdkAddress;
    }

    public static void setThirdSdkConfig(int trackSwitch, int ttSwitch, int gdtSwitch) {
        // Only exactly 1 turns a switch on; 0, 2 or -1 all leave it off.
        trackingOpen = trackSwitch == 1;
        touTiaoOpen = ttSwitch == 1;
        gdtOpen = gdtSwitch == 1;
    }

    public static boolean isTrackingOpen() {
        return trackingOpen;
    }

    public static boolean isTouTiaoOpen() {
        return touTiaoOpen;
    }

    public static boolean isGdtOpen() {
        return gdtOpen;
    }

    /**
     * Stored as given, whether or not the tracking switch is on.
     */
    public static void setTrackingParam(String appKey, String channel) {
        trackingAppKey = appKey;
        trackingChannel = channel;
    }

    public static String getTrackingAppKey() {
        return trackingAppKey;
    }

    public static String getTrackingChannel() {
        return trackingChannel;
    }

    /**
     * The two ints are kept as the host passes them (WWApplication gives 0 and 1).
     */
    public static void setTouTiaoParam(String appId, String channel, int param1, int param2) {
        touTiaoAppId = appId;
        touTiaoChannel = channel;
        touTiaoParam1 = param1;
        touTiaoParam2 = param2;
    }

    public static void setGDTParam(String appId, String appSecret, String channel) {
        gdtAppId = appId;
        gdtAppSecret = appSecret;
        gdtChannel = channel;
    }
}
