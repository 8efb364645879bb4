/*
 * Declares the contract a platform adapter fulfils: setup, account login and logout, order
 * creation and commit, purchase, forwarding of Activity lifecycle and intent events, and
 * capability queries. Each support* query is paired with its action. Outcomes are not returned but
 * reported to listeners added through addListeners, tagged with a BDDena.PlatformTypeCode value.
 * In BDDenaBasePlatform, instancePlatform must run before any request, because it creates the
 * Handler that delivers those callbacks.
 */
package com.baidu.dena.base;

import android.content.Intent;

import com.baidu.dena.listener.BDDenaCallbackListener;
import com.baidu.dena.sdk.bean.ExtendData2Sdk;

import java.util.HashMap;

public interface BDDenaBaseInterface {
	/**
	 * Passed to onExitKeyCode; the default in BDDenaBasePlatform ignores it and never calls
	 * onExit.
	 */
	public interface OnExitCallback{
		public void onExit();
	}
	/**
	 * In BDDenaBasePlatform this parses appId() with Integer.parseInt, so a non-numeric or null id
	 * throws NumberFormatException.
	 */
	public abstract int appIdToInt();
	public abstract void instancePlatform(BDDenaInitConfigure cfg);
	public abstract String createOrderURL();
	public abstract String commitOrderURL();
	public abstract String loginURL();
	public abstract void addListeners(BDDenaCallbackListener callback);
	public abstract void removeListeners(BDDenaCallbackListener callback);
	public abstract String appId();
	public abstract String appName();
	public abstract String channelId();
	public abstract String platform();
	public abstract String nickName();
	public abstract String sessionId();
	public abstract void logout(int flag);
	public abstract boolean isLogined();
	public abstract void login(int flag);
	public abstract void switchAccount();
	public abstract void hideToolBar();
	public abstract void showToolBar(ToolBarPlace place);
	public abstract void setOrientation(int orientation);
	/**
	 * Reports the order number asynchronously with callback type CREATE_ORDER rather than
	 * returning it.
	 */
	public abstract void requestOrderGuid(
			String item_id, 
			String open_id, 
			HashMap<String, Object> paramMap);
	public abstract void commitOrder(BDDenaTradeInfo tradeInfo, HashMap<String, Object> paramMap);
	/**
	 * The token may be null; the result arrives as a LOGIN callback.
	 */
	public abstract void loginRequest(String paramAccessToken);
	public abstract void setSandboxMode(int mode);
	public abstract void buyAsyn(BDDenaBuyInfo info);
	public abstract void submitExtendData2Sdk(ExtendData2Sdk data);
	public abstract String loginUin();
	public abstract boolean isGuest();
	public abstract boolean isAutoLogin();
	public abstract void onStart();
	public abstract void onRestart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
	public abstract void onExitKeyCode(OnExitCallback cb);
	/**
	 * BDDenaBasePlatform returns false unless a subclass overrides it.
	 */
	public abstract boolean supertOnExitKeyCode();
	public abstract boolean supportFunction(int id);
	public abstract boolean invokeFunction(int id);
	public abstract boolean supportLogout();
	public abstract boolean supportSwitchAccount();
	public abstract boolean supportToolBar();
	public abstract boolean supportBuyAsynNotification();
	public abstract String getFunctionTitle(int funId);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent intent);
	public abstract boolean isNeedSplash();
}
