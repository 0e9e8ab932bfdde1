/*
 * Keeps one ChannelConfigs per process, created on first use. init copies in the five ids that
 * FileUtil reads.
 */
package com.weldatra.sdk.open.bean;

import android.content.Context;

import com.weldatra.sdk.utils.FileUtil;

/**
 * Game and channel ids of this build, from the game's assets/mch_channel.properties. Every value
 * is "" until init has read a config that has it.
 */
public class ChannelConfigs {

    private static volatile ChannelConfigs instance;

    private String gameId = "";
    private String gameName = "";
    private String channelId = "";
    private String channelName = "";
    private String packageId = "";

    private ChannelConfigs() {
    }

    public static ChannelConfigs getInstance() {
        // Double-checked locking on the class with a volatile field, so concurrent first calls
        // share one instance.
        if (instance == null) {
            synchronized (ChannelConfigs.class) {
                if (instance == null) {
                    instance = new ChannelConfigs();
                }
            }
        }
        return instance;
    }

    /**
     * Each call overwrites all five values with what FileUtil returns, so calling it again rereads
     * the config.
     */
    public void init(Context context) {
        FileUtil fileUtil = new FileUtil(context);
        gameId = fileUtil.getGameId();
        gameName = fileUtil.getGameName();
        channelId = fileUtil.getChannelId();
        channelName = fileUtil.getChannelName();
        packageId = fileUtil.getPackageId();
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPackageId() {
        return packageId;
    }
}
