/*
 * Feeds SDK parameters into the channel SDK's static configuration from the application proxy
 * callbacks. Attaching the base context installs MultiDex, then copies three on/off switches and
 * seven string parameters from OnlySDK's SDK params into SdkConfigs. Proxy creation initializes
 * ChannelConfigs with the application. Configuration changes and termination do nothing.
 */
package com.zallazo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.weldatra.sdk.open.bean.ChannelConfigs;
import com.weldatra.sdk.open.bean.SdkConfigs;

public class WWApplication implements IApplicationListener {


    @Override
    public void onProxyCreate() {
        ChannelConfigs.getInstance().init(OnlySDK.getInstance().getApplication());
    }


    @Override
    public void onProxyAttachBaseContext(Context base) {
        // MultiDex is installed on the application returned by OnlySDK, not on the passed base
        // context, before any parameter is read.
        MultiDex.install(OnlySDK.getInstance().getApplication());
        // 第三方统计SDK开关
        int trackSwitch = OnlySDK.getInstance().getSDKParams().getInt("trackSwitch");
        int ttSwitch = OnlySDK.getInstance().getSDKParams().getInt("ttSwitch");
        int gdtSwitch = OnlySDK.getInstance().getSDKParams().getInt("gdtSwitch");
        // The three switch values are concatenated without separators, so switches 1, 0 and 1 log
        // as "ww set101".
        Log.d("OnlySDK", "ww set" + trackSwitch+ttSwitch+gdtSwitch);
        SdkConfigs.setThirdSdkConfig(trackSwitch , ttSwitch , gdtSwitch);

        String trackAppKey = OnlySDK.getInstance().getSDKParams().getString("trackappkey");
        String trackChannel = OnlySDK.getInstance().getSDKParams().getString("trackChannel");
        String ttAppId = OnlySDK.getInstance().getSDKParams().getString("toutiaoAppid");
        String ttChannel = OnlySDK.getInstance().getSDKParams().getString("toutiaoChannel");
        String gdtappid = OnlySDK.getInstance().getSDKParams().getString("gdtAppid");
        String gdtappsecret = OnlySDK.getInstance().getSDKParams().getString("gdtAppSecret");
        String gdtchannel = OnlySDK.getInstance().getSDKParams().getString("gdtChannel");


        SdkConfigs.setTrackingParam(trackAppKey , trackChannel);
        // The last two arguments are fixed values, not read from the SDK params like the others.
        SdkConfigs.setTouTiaoParam(ttAppId, ttChannel, 0 ,  1);
        SdkConfigs.setGDTParam(gdtappid , gdtappsecret , gdtchannel);

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }


    @Override
    public void onProxyTerminate() {
    }
}
