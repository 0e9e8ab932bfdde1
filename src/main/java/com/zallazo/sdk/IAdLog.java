package com.zallazo.sdk;

/**
 * Plugin contract for ad and statistics logging; PLUGIN_TYPE identifies this plugin kind.
 */
public interface IAdLog extends IPlugin {
	public static final int PLUGIN_TYPE = 10;

	/*
	  adChannel 广告渠道
	  appID 游戏对应的appid
	  appName 游戏名
	 */
	public  void startDeviceInfo(String appName, String appID, String adChannel);

	// 日志SDK init调用
	public void init();

	/*
	 account 为用户id
	 success:注册结果
	 */
	public void register(String account, boolean success);

	public void purchase(String orderId, String account, String sid, int money, String productId, String productName, boolean isSandbox, int payType);

	/**
	 * Hooks to call from the host activity's pause and resume.
	 */
	public void setOnPause();

	public void setOnResume();
}
