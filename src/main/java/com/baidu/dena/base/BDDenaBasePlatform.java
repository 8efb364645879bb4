/*
 * Supplies the shared server round trips and callback dispatch for platform subclasses.
 * instancePlatform creates the Handler and copies the URLs and Activity from the config.
 * requestOrderGuid, commitOrder and loginRequest each build an info map (url, callbackType, info),
 * run a BDDenaAsynTask and wait on get() for its result map. postCallbackResult then wraps that
 * map in a Message, and the handler's thread hands it to every registered listener. A successful
 * loginRequest fills the public login fields, while lifecycle and support methods default to
 * no-ops or false for subclasses to override.
 */
package com.baidu.dena.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.dena.listener.BDDenaCallbackListener;
import com.baidu.dena.sdk.bean.ExtendData2Sdk;
import com.baidu.dena.sdk.net.BDDenaAsynTask;
import com.baidu.dena.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BDDenaBasePlatform implements BDDenaBaseInterface {
	/**
	 * Stays null until instancePlatform runs; while null, postCallbackResult silently drops every
	 * result.
	 */
	private BDDenaHandler mBDDenaHandler;
	private String loginURL = "";
	private String createOrderURL = ""; // 订单服务
	private String commitOrderURL = ""; // 订单提交
	String tag = "BDDenaBasePlatform";
	/**
	 * Held in insertion order; addListeners keeps one entry per equal listener.
	 */
	ArrayList<BDDenaCallbackListener> listeners;
	private Activity mActivity;
	/**
	 * Written only by a successful loginRequest and never cleared here.
	 */
	public String accessToken;
	public String logUid;
	public String nickName;
	public boolean isLogin = false;

	
	public Activity getActivity(){
		return this.mActivity;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * calls instancePlatform. Listeners then run on that thread.
	 */
	class BDDenaHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			OnPostCallbackResult(msg);
		}
	}

	@Override
	public final int appIdToInt() {
		return Integer.parseInt(this.appId());
	}
	
	/**
	 * 将回调处理提交到Handler，再分发给各监听者
	 * */
	protected final void postCallbackResult(int callbackType, boolean result, HashMap<String, Object> paramMap){
		if(null != mBDDenaHandler){
			Message msg = mBDDenaHandler.obtainMessage();
			msg.arg1 = callbackType;
			msg.arg2 = result ? 1 : 0;
			msg.obj = paramMap;
			mBDDenaHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 从Handler异步接收回调
	 * */
	private void OnPostCallbackResult(Message msg){
		int callbackType = msg.arg1;
		boolean result =msg.arg2 == 1;
		HashMap<String, Object> paramMap = null;
		// A message with no obj reaches the listeners with a null map.
		if(msg.obj != null)
			paramMap = (HashMap<String, Object>) msg.obj;

		// Listeners are called in the order they were added; with none registered the message is
		// dropped.
		if(!listeners.isEmpty()){
			for(int i=0;i<listeners.size();++i){
				BDDenaCallbackListener listener = listeners.get(i);
				listener.onDenaCallbackResult(callbackType, result, paramMap);
			}
			return;
		}
		
	}
	
	private String channel = null;
	@Override
	public String channelId(){
		// Reads the "bddenasdk_channel_id" meta-data once and caches it. If the Activity is unset
		// or the value is missing, it returns null and looks again on the next call.
		if(channel==null&&mActivity!=null){
			String _channel = Utils.getAppMetaString(mActivity, "bddenasdk_channel_id");
			if(null!=_channel){
				// Strips the "id_" prefix only when something follows it: "id_1001" becomes
				// "1001", but a bare "id_" stays "id_".
				if(_channel.startsWith("id_")){
					if(_channel.length()>"id_".length())
						_channel = _channel.substring("id_".length());
				}
			}
			channel = _channel;
		}
		return channel;
		
	}
	
	public BDDenaBasePlatform(){
		listeners = new ArrayList<BDDenaCallbackListener>();
	}
	@Override
	public final void addListeners(BDDenaCallbackListener callback) {
		// indexOf uses equals, so adding the same listener twice leaves one entry.
		if(listeners.indexOf(callback) < 0)
			listeners.add(callback);
	}

	@Override
	public final void removeListeners(BDDenaCallbackListener callback) {
		// Removes the first equal entry; an unknown listener is a no-op.
		listeners.remove(callback);
	}

	/**
	 * 初始化平台信息 URL等
	 * */
	@Override
	public void instancePlatform(BDDenaInitConfigure cfg) {
			// The handler is created before the null check, so even a null cfg enables callbacks.
			// Later calls reuse the first handler.
			if(null == mBDDenaHandler)
				mBDDenaHandler = new BDDenaHandler();
			if(cfg==null)
				return;
			// Values are copied as given, so a null URL in cfg replaces the "" default.
			loginURL = cfg.loginURL;
			createOrderURL = cfg.createOrderURL;
			commitOrderURL = cfg.commitOrderURL;
			this.mActivity = cfg.activity;
	}

	@Override
	public final String createOrderURL() {
		return createOrderURL;
	}

	@Override
	public final String commitOrderURL() {
		return commitOrderURL;
	}

	@Override
	public final String loginURL() {
		return loginURL;
	}

	/**
	 * 异步请求订单号
	 * @param paramMap 订单号查询参数, 不需含平台和用户ID(SDK内部填充)
	 * */
	@Override
	public final void requestOrderGuid(String itemId, String openId, HashMap<String, Object> paramMap) {
		// The caller's map is changed in place: any existing platform, item_id or open_id entries
		// are overwritten.
		if (paramMap == null)
			paramMap = new HashMap<String, Object>();

		paramMap.put("platform", platform());
		paramMap.put("item_id", itemId);
		paramMap.put("open_id", openId);

		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("url", createOrderURL());
		info.put("callbackType", BDDena.PlatformTypeCode.BDDENA_PLATFORM_CREATE_ORDER);
		info.put("info", paramMap);

		BDDenaAsynTask task = new BDDenaAsynTask();
		HashMap<String, Object> result = null;
		try {
			// get() makes the calling thread wait until the task finishes. A null result makes
			// containsKey throw, which the catch reports as failure.
			result = (HashMap<String, Object>) task.execute(info).get();
			String trade_no = null;
			if(result.containsKey("trade_no"))
				trade_no = (String) result.get("trade_no");
			// Success needs a non-empty trade_no. For {"trade_no": ""}, isSuccess is false and
			// listeners get result=false.
			boolean isSuccess = (trade_no!=null&&!trade_no.equals(""));
			result.put("result", isSuccess);
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_CREATE_ORDER, isSuccess, result);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (result == null)
				result = new HashMap<String, Object>();
			result.put("error", BDDena.ResultCode.ERROR_DATA_PARSE_ERROR);
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_CREATE_ORDER, false, result);
		}
	}

	/**
	 * 提交订单
	 * */
	@Override
	public final void commitOrder(BDDenaTradeInfo tradeInfo, HashMap<String, Object> paramMap) {
		if (paramMap == null)
			paramMap = new HashMap<String, Object>();
		paramMap.put("platform", platform());
		// tradeInfo must be non-null. open_id comes from loginUin(), not from a parameter.
		paramMap.put("trade_no", tradeInfo.getOrderId());
		paramMap.put("open_id", loginUin());
		// platform_order_id is sent only when it is non-null and non-empty.
		if (tradeInfo.getPlatformOrderId() != null
				&& !tradeInfo.getPlatformOrderId().equals(""))
			paramMap.put("platform_order_id", tradeInfo.getPlatformOrderId());
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("url", commitOrderURL());
		info.put("callbackType", BDDena.PlatformTypeCode.BDDENA_PLATFORM_COMMIT_ORDER);
		info.put("info", paramMap);

		BDDenaAsynTask task = new BDDenaAsynTask();
		HashMap<String, Object> result = null;
		try {
			result = (HashMap<String, Object>) task.execute(info).get();
			// Unlike order creation, a commit counts as successful whenever the response has no
			// "error" key.
			boolean isSuccess = !result.containsKey("error");
			result.put("result", isSuccess);
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_COMMIT_ORDER, isSuccess, result);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (result == null)
				result = new HashMap<String, Object>();
			result.put("error", BDDena.ResultCode.ERROR_DATA_PARSE_ERROR);
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_COMMIT_ORDER, false, result);
		}

	}

	/**
	 * 登录请求
	 * @param token 用户票据,若无则传null
	 * */
	@Override
	public final void loginRequest(String token) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("platform", this.platform());
		paramMap.put("token", token);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("url", loginURL());
		info.put("callbackType", BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN);
		info.put("info", paramMap);
		// 不输出token
		Log.i(tag, "info : " + info.get("url"));
		BDDenaAsynTask task = new BDDenaAsynTask();
		HashMap<String, Object> result = null;
		try {
			result = (HashMap<String, Object>) task.execute(info).get();
			// An empty response or one with "error" fails without touching the login fields, so an
			// earlier login state survives.
			if(result.isEmpty() || result.containsKey("error")){
				result.put("result", false);
				this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, result);
				return;
			}
			// 不输出access_token
			Log.i(tag, "map : " + result.keySet());
			// String.valueOf turns a missing key into the string "null", so logUid becomes "null"
			// rather than null.
			this.logUid = String.valueOf(result.get("open_id"));
			this.nickName = String.valueOf(result.get("nickname"));
			// Without access_token in the response, the previous accessToken is kept.
			if(result.containsKey("access_token")){
				this.accessToken = String.valueOf(result.get("access_token"));
			}
			result.put("result", true);
			// Set before the message is posted, so listeners see isLogin as true.
			this.isLogin = true;
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, true, result);

		} catch (Exception e) {
			e.printStackTrace();
			if (result == null)
				result = new HashMap<String, Object>();

			result.put("error", BDDena.ResultCode.ERROR_DATA_PARSE_ERROR);
			this.postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, result);

		}
	}


	/**
	 * Lifecycle hooks do nothing here; subclasses override the ones their platform needs.
	 */
	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}

	@Override
	public void onNewIntent(Intent intent) {}
	
	@Override
	public void submitExtendData2Sdk(ExtendData2Sdk data) {}

	/**
	 * The callback is ignored, so onExit is never invoked by this default.
	 */
	@Override
	public void onExitKeyCode(BDDenaBaseInterface.OnExitCallback cb) {}

	@Override
	public boolean supertOnExitKeyCode() {
		return false;
	}
	
	
	@Override
	public boolean supportLogout() {
		return false;
	}

	@Override
	public boolean supportSwitchAccount() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean isNeedSplash() {
		return false;
	}
}
