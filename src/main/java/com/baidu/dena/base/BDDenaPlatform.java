/*
 * Forwards a game's platform SDK calls to one BDDenaBasePlatform implementation, which is loaded
 * by reflection from a class name. The name comes from getInstance(String) or from the manifest
 * meta-data "bddenasdk_main". Action calls (login, logout, switch account, toolbar, pay and
 * function center) are posted as Messages and run later by handleMessage on the handler's thread.
 * Queries, lifecycle hooks and order calls go straight to the platform. instancePlatform must run
 * first, because it creates the handler, loads the platform if needed and fills the config; until
 * then, actions are dropped and queries return null, false or 0.
 */
package com.baidu.dena.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.dena.listener.BDDenaCallbackListener;
import com.baidu.dena.sdk.bean.ExtendData2Sdk;
import com.baidu.dena.sdk.util.Utils;

import java.util.HashMap;

public class BDDenaPlatform implements BDDenaBaseInterface {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile BDDenaPlatform instance = null;
	private interface MsgType{
		public static final int BDDENA_PLATFORM_LOGIN = 1;
		public static final int BDDENA_PLATFORM_LOGOUT = 2;
		public static final int BDDENA_PLATFORM_SHOW_TOOLBAR = 3;
		public static final int BDDENA_PLATFORM_HIDE_TOOLBAR = 4;
		public static final int BDDENA_PLATFORM_FUN_CENTER = 5;
		public static final int BDDENA_PLATFORM_PAY = 6;
		public static final int BDDENA_PLATFORM_SWITCH_ACCOUNT = 7;
	};
	String tag = "BDDenaPlatform";
	/**
	 * Stays null until instancePlatform gets a non-null activity; postEvent drops every event
	 * while it is null.
	 */
	private BDDenaEventHandler mHandler;
	BDDenaBasePlatform platform;
	/**
	 * The queued pay message carries no data, so the handler reads this field when the message
	 * runs, not when buyAsyn was called.
	 */
	BDDenaBuyInfo payInfo;
	private Activity mActivity;
	
	private BDDenaPlatform() {}
	
	private BDDenaPlatform(String sType) {
		createPlatform(sType);
	}
	
	public static BDDenaPlatform getInstance() {
		return getInstance(null);
	}

	/**
	 * sType is used only by the call that creates the singleton; later calls return the existing
	 * instance and ignore it. getInstance() passes null, which leaves the platform for
	 * instancePlatform to load from the manifest.
	 */
	public static BDDenaPlatform getInstance(String sType) {
		if(instance == null) {
			synchronized(BDDenaPlatform.class) {
				if(instance == null) {
					instance = new BDDenaPlatform(sType);
				}
			}
		}	
		return instance;
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
	 * instancePlatform must be called on a thread with a Looper, and every queued action then runs
	 * on that thread.
	 */
	class BDDenaEventHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			OnPostEventCallbackResult(msg);
		}
	}
	
	/**
	 * arg1 selects the action and arg2 carries its flag. The message is discarded when no platform
	 * is loaded, and unknown codes fall through the switch.
	 */
	private void OnPostEventCallbackResult(Message msg) {
		int nTypeCode = msg.arg1;
		int nFlag = msg.arg2;
		
		if(null == platform) {
			return;
		}
		
		switch (nTypeCode) {
		case MsgType.BDDENA_PLATFORM_LOGIN:{
			platform.login(nFlag);
			}
			break;
		case MsgType.BDDENA_PLATFORM_LOGOUT:{
			platform.logout(nFlag);
			}
			break;
		case MsgType.BDDENA_PLATFORM_SHOW_TOOLBAR:{
			// showToolBar puts the enum itself in obj; arg2 holds only its ordinal, which this
			// case does not use.
			ToolBarPlace place = (ToolBarPlace) msg.obj;
			platform.showToolBar(place); 
			}
			break;
		case MsgType.BDDENA_PLATFORM_HIDE_TOOLBAR:{
			platform.hideToolBar(); 
			}
			break;
		case MsgType.BDDENA_PLATFORM_FUN_CENTER:{
			platform.invokeFunction(nFlag);
			}
			break;
		case MsgType.BDDENA_PLATFORM_PAY:{
			platform.buyAsyn(payInfo);
			}
			break;
		case MsgType.BDDENA_PLATFORM_SWITCH_ACCOUNT:{
			platform.switchAccount();
			}
			break;
		}
	}
	
	/**
	 * obtainMessage returns a cleared message, so obj is left null when ob is null.
	 */
	public void postEvent(int nTypeCode, int nFlag, Object ob) {
		if(null != mHandler) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = nTypeCode;
			msg.arg2 = nFlag;
			
			if(null != ob) {
				msg.obj = ob;
			}
			
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void addListeners(BDDenaCallbackListener listener) {
		if(null != platform) {
			platform.addListeners(listener);
		}
	}

	@Override
	public void removeListeners(BDDenaCallbackListener listener) {
		if(null != platform) {
			platform.removeListeners(listener);
		}
	}
	
	/**
	 * An empty name changes nothing. Otherwise, the class needs a no-argument constructor and must
	 * be a BDDenaBasePlatform, since the cast failure is caught by the final catch. Any failure
	 * only prints a stack trace and leaves platform as it was.
	 */
	private void createPlatform(String sType) {
		try {
			if(!Utils.isEmpty(sType)) {
				Class<?> cla = Class.forName(sType);					
				platform = (BDDenaBasePlatform) cla.newInstance();
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void instancePlatform(BDDenaInitConfigure config) {
		Activity act = config.activity;
		// Stored even when null; onExitKeyCode then does nothing, because it needs this activity.
		mActivity = act;
		
		//create platform
		if(null == config.activity) {
			Log.e(tag, "BDDenaInitConfigure Activity is null");
		} else {
			if(null == mHandler) {
				mHandler = new BDDenaEventHandler();
			}
			
			// Loads from the manifest only when getInstance did not supply a usable class name.
			if(null == platform){
				// platform class name comes from the manifest meta-data
				String sType = Utils.getAppMetaString(act, "bddenasdk_main");
				Log.i(tag, "bddenasdk_main :  " + sType);
				
				createPlatform(sType);		
			}
			
			//application info
			getAppInfo(config);
			
			if(null != platform) {
				platform.instancePlatform(config);
			}
		}
	}
	
	/**
	 * Fills only config fields that the caller left empty, each from its own meta-data key. The id
	 * and keys lose their "id_" or "key_" prefix, so "id_123" becomes "123". A bare "id_" is kept
	 * unchanged by the length check, and a missing entry leaves the field as the helper's result.
	 */
	private void getAppInfo(BDDenaInitConfigure config) {
		Activity act = config.activity;
		
		if(Utils.isEmpty(config.appId)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_app_id");
			if(str != null && str.startsWith("id_") && str.length() > "id_".length()) {
				str = str.substring("id_".length());
			}
			
			config.appId = str;
			
			Log.i(tag, "appId : " + config.appId);
		}

		if(Utils.isEmpty(config.appKey)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_app_key");
			if(str != null && str.startsWith("key_") && str.length() > "key_".length()) {
				str = str.substring("key_".length());
			}
			
			config.appKey = str;
			
			Log.i(tag, "appKey : " + config.appKey);
		}

		if(Utils.isEmpty(config.loginURL)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_url_login");

			config.loginURL = str;
			
			Log.i(tag, "loginURL : " + config.loginURL);
		}
		
		if(Utils.isEmpty(config.createOrderURL)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_url_create_order");

			config.createOrderURL = str;
			
			Log.i(tag, "createOrderURL : " + config.createOrderURL);
		}
		
		if(Utils.isEmpty(config.commitOrderURL)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_url_commint_order");

			config.commitOrderURL = str;
			
			Log.i(tag, "commitOrderURL : " + config.commitOrderURL);
		}
		
		if(Utils.isEmpty(config.secretKey)) {
			String str = Utils.getAppMetaString(act, "bddenasdk_secret_key");
			if(str != null && str.startsWith("key_") && str.length() > "key_".length()) {
				str = str.substring("key_".length());
			}
			
			config.secretKey = str;
			
			// Logs only whether the secret is present, never its value.
			Log.i(tag, "secretKey : " + (Utils.isEmpty(config.secretKey) ? "empty" : "set"));
		}
	}
	
	@Override
	public String platform() {
		if(null != platform) {
			return platform.platform();
		}
		return null;
	}

	@Override
	public String appId() {
		if(null != platform) {
			return platform.appId();
		}
		return null;
	}
	
	@Override
	public String appName() {
		if(null != platform) {
			return platform.appName();
		}
		return null;
	}
	
	@Override
	public boolean isLogined() {
		if(null != platform) {
			return platform.isLogined();
		}
		return false;
	}

	@Override
	public boolean isGuest() {
		if(null != platform) {
			return platform.isGuest();
		}
		return false;
	}

	@Override
	public boolean isAutoLogin() {
		if(null != platform) {
			return platform.isAutoLogin();
		}
		return false;
	}

	/**
	 * Returns immediately; the platform's login runs later on the handler thread, and any outcome
	 * reaches callers only through the platform's own listener mechanism.
	 */
	@Override
	public void login(int nFlag) {
		postEvent(MsgType.BDDENA_PLATFORM_LOGIN, nFlag, null);
	}
	
	@Override
	public void logout(int nFlag) {
		postEvent(MsgType.BDDENA_PLATFORM_LOGOUT, nFlag, null);
	}
	
	@Override
	public void switchAccount(){
		// The flag 0 is unused by the switch-account case.
		postEvent(MsgType.BDDENA_PLATFORM_SWITCH_ACCOUNT, 0, null);
	}
	
	@Override
	public void setSandboxMode(int nFlag) {
		if(null != platform) {
			platform.setSandboxMode(nFlag);
		}
	}
	
	@Override
	public void showToolBar(ToolBarPlace place){
		// For example, ToolBarAtTopRight gives ordinal 1 as the flag, while the handler uses the
		// enum passed as obj.
		int nFlag = place.ordinal();
		postEvent(MsgType.BDDENA_PLATFORM_SHOW_TOOLBAR, nFlag, place);
	}
	
	@Override
	public void hideToolBar(){
		postEvent(MsgType.BDDENA_PLATFORM_HIDE_TOOLBAR, 0, null);
	}
	
	@Override
	public boolean supportToolBar(){
		if(null != platform) {
			return platform.supportToolBar();
		}
		return false;
	}
	
	@Override
	public void buyAsyn(BDDenaBuyInfo payInfo) {
		this.payInfo = payInfo;
		postEvent(MsgType.BDDENA_PLATFORM_PAY, 0, null);
	}
	
	@Override
	public boolean supportBuyAsynNotification() {
		if(null != platform) {
			return platform.supportBuyAsynNotification();
		}
		return false;
	}

	@Override
	public boolean supportFunction(int FuncID) {
		if(null != platform) {
			return platform.supportFunction(FuncID);
		}
		return false;
	}
	
	/**
	 * Always returns false, because the platform's own result is produced later on the handler
	 * thread and is not returned to the caller.
	 */
	@Override
	public boolean invokeFunction(int FuncID) {
		postEvent(MsgType.BDDENA_PLATFORM_FUN_CENTER, FuncID, null);
		return false;
	}
	
	@Override
	public String getFunctionTitle(int FuncID) {
		if(null != platform) {
			return platform.getFunctionTitle(FuncID);
		}
		return null;
	}
	
	@Override
	public void setOrientation(int nOrientation){
		if(null != platform) {
			platform.setOrientation(nOrientation);
		}
	}
	
	/**
	 * Lifecycle hooks are forwarded synchronously on the caller's thread, unlike the queued
	 * actions.
	 */
	@Override
	public void onStart() {
		if(null != platform) {
			platform.onStart();
		}
	}

	@Override
	public void onRestart() {
		if(null != platform) {
			platform.onRestart();
		}
	}

	@Override
	public void onResume() {
		if(null != platform) {
			platform.onResume();
		}
	}

	@Override
	public void onPause() {
		if(null != platform) {
			platform.onPause();
		}
	}

	@Override
	public void onStop() {
		if(null != platform) {
			platform.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if(null != platform) {
			platform.onDestroy();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if(null != platform) {
			platform.onNewIntent(intent);
		}
	}
	
	@Override
	public String sessionId() {
		if(null != platform) {
			return platform.sessionId();
		}
		return null;
	}
	
	@Override
	public String loginUin() {
		if(null != platform) {
			return platform.loginUin();
		}
		return null;
	}
	
	@Override
	public String nickName() {
		if(null != platform) {
			return platform.nickName();
		}
		return null;
	}
	
	@Override
	public String loginURL(){
		if(null != platform) {
			return platform.loginURL();
		}
		return null;
	}
	
	@Override
	public String createOrderURL(){
		if(null != platform) {
			return platform.createOrderURL();
		}
		return null;
	}
	
	@Override
	public String commitOrderURL(){
		if(null != platform) {
			return platform.commitOrderURL();
		}
		return null;
	}

	@Override
	public void requestOrderGuid(String itemId, String userId, HashMap<String, Object> hashMap){
		if(null != platform) {
			platform.requestOrderGuid(itemId, userId,hashMap);
		}
	}

	@Override
	public void commitOrder(BDDenaTradeInfo tradeInfo, final HashMap<String, Object> hashMap){
		if(null != platform) {
			platform.commitOrder(tradeInfo, hashMap);
		}
	}
	/**
	 * Returns 0 when no platform is loaded.
	 */
	@Override
	public int appIdToInt(){
		if(null != platform){
			return platform.appIdToInt();
		}
		
		return 0;
		
	}

	@Override
	public String channelId() {
		if(null != platform) {
			return platform.channelId();
		}
		return null;
	}

	@Override
	public void loginRequest(String sessionId) {
		if(null != platform) {
			platform.loginRequest(sessionId);
		}
	}

	@Override
	public void submitExtendData2Sdk(ExtendData2Sdk extendData) {
		if(null != platform) {
			platform.submitExtendData2Sdk(extendData);
		}
	}

	@Override
	public boolean supertOnExitKeyCode() {
		if(null != platform) {
			return platform.supertOnExitKeyCode();
		}
		return false;
	}

	/**
	 * Runs the platform's exit handling on the activity's UI thread. When either the platform or
	 * the stored activity is null, nothing runs and the callback is never called.
	 */
	@Override
	public void onExitKeyCode(final OnExitCallback callback) {
		if(null != platform) {
			if(mActivity != null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						platform.onExitKeyCode(callback);
						
					}
				});
				
			}
			
		}
		
	}
	
	@Override
	public boolean supportLogout() {
		if(null != platform) {
			return platform.supportLogout();
		}
		return false;
	}
	
	@Override
	public boolean supportSwitchAccount() {
		if(null != platform) {
			return platform.supportSwitchAccount();
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != platform) {
			platform.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean isNeedSplash() {
		if(null != platform) {
			return platform.isNeedSplash();
		}
		return false;
	}


}
