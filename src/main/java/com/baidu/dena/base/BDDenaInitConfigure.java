/*
 * Public-field settings passed to instancePlatform. BDDenaBasePlatform copies only the three URLs
 * and the activity from it.
 */
package com.baidu.dena.base;

import android.app.Activity;

public class BDDenaInitConfigure {
	public String appKey;
	public String appId;
	public String gameId;
	public String loginURL;
	public String createOrderURL; // 订单服务
	public String commitOrderURL; // 订单提交
	public String payCallbackURL;
	public int orientation;
	public String secretKey;
	public boolean autoGetUser;
	/**
	 * Defaults to "1"; sandbox defaults to false.
	 */
	public String serverId = "1"; // 服务器ID
	public Activity activity;
	public boolean barVisible;
	public ToolBarPlace barPlace;
	public BDDenaVerdionCheckFlag versionCheckFlag;
	public boolean sandbox = false;
}
