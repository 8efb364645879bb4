/*
 * Adapts BDDenaBasePlatform to the PPSPlatform SDK. instancePlatform resolves a game id and
 * initializes the SDK. Login, account switch, logout, exit, payment and the user center are then
 * forwarded to ppsPlatform, and PPSPlatformListener callbacks turn native result codes into
 * postCallbackResult events. A successful login caches uid, nickname and sign in fields, logout
 * clears them, and submitExtendData2Sdk updates the roleId and serverId sent with each payment.
 * instancePlatform must run first, because the other SDK calls use the mActivity and ppsPlatform
 * it assigns.
 */
package com.baidu.dena.sdk.pps;

import android.app.Activity;
import android.util.Log;

import com.baidu.dena.base.BDDena;
import com.baidu.dena.base.BDDenaBaseInterface;
import com.baidu.dena.base.BDDenaBasePlatform;
import com.baidu.dena.base.BDDenaBuyInfo;
import com.baidu.dena.base.BDDenaInitConfigure;
import com.baidu.dena.base.BDDenaTradeInfo;
import com.baidu.dena.base.ToolBarPlace;
import com.baidu.dena.sdk.bean.ExtendData2Sdk;
import com.baidu.dena.sdk.util.Utils;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSUser;

import java.util.HashMap;

public class BDDenaPpsPlatform extends BDDenaBasePlatform {

	/**
	 * Holds the PPSPlatform singleton and is set only in instancePlatform, so login, logout,
	 * isLogined, payment and the user center all depend on init having run.
	 */
	private PPSPlatform ppsPlatform;
	
	private Activity mActivity;
	
	/**
	 * Holds user.sign from the last successful login. uid and userName are filled at the same
	 * moment; all three start as null, are reset to null by logout(int), and back sessionId(),
	 * loginUin() and nickName().
	 */
	private String sessionId;
	private String uid;
	private String userName;
	
	private static final String TAG = "BDDenaPpsPlatform";
	
	/**
	 * Starts with the default role id used for payment; submitExtendData2Sdk overwrites it only
	 * with a value that Utils.isEmpty accepts as non-empty.
	 */
	private String roleId = "1";
	/**
	 * Always "ppsmobile_s" followed by a zone id; a zoneId of "3" from submitExtendData2Sdk gives
	 * "ppsmobile_s3".
	 */
	private String serverId = "ppsmobile_s1";
	
	@Override
	public Activity getActivity() {
		return super.getActivity();
	}
	
	@Override
	public String channelId() {
		return super.channelId();
	}

	@Override
	public void instancePlatform(BDDenaInitConfigure config) {
		super.instancePlatform(config);
		
		mActivity = config.activity;
		
		//pps初始化
		ppsPlatform = PPSPlatform.getInstance();
		
		//判断游戏id是否为空，如果为空，则去xml文件里面获取
		if(Utils.isEmpty(config.gameId)) {
			// The fallback game id comes from the app's meta-data. The "id_" prefix is stripped
			// only when characters follow it, so "id_1234" becomes "1234", "id_" alone stays as it
			// is, and null stays null.
			String gameId = Utils.getAppMetaString(mActivity, "bddenasdk_game_id");
			if(gameId != null && gameId.startsWith("id_") && gameId.length() > "id_".length()) {
				gameId = gameId.substring("id_".length());
			}
			
			// Written back into config so the initPPSPlatform call below and any later reader of
			// config.gameId see the resolved value.
			config.gameId = gameId;
			
			Log.i(TAG, "gameId : " + config.gameId);
		}
	
		//初始化pps
		PPSPlatform.initPPSPlatform(mActivity, config.gameId);
		// Init is reported as successful as soon as initPPSPlatform returns, without waiting for
		// any SDK callback.
		postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_INIT, true, null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void submitExtendData2Sdk(ExtendData2Sdk data) {
		super.submitExtendData2Sdk(data);
		
		// Empty fields leave the previous roleId or serverId in place, so a call that carries only
		// a zoneId keeps the last role.
		if(!Utils.isEmpty(data.roleId)) {
			roleId = data.roleId;
		}
		
		if(!Utils.isEmpty(data.zoneId)) {
			serverId = "ppsmobile_s" + data.zoneId;
		}
		
		// createRole runs only for a new role, while enterGame runs on every submission. Both use
		// the serverId computed just above, which is why the zone update comes first.
		if(data.isNewRole) {
			//创建角色
			PPSPlatform.createRole(mActivity, serverId);
		}
		
		//进游戏前
		PPSPlatform.enterGame(mActivity, serverId);
	}
	
	@Override
	public void onExitKeyCode(final BDDenaBaseInterface.OnExitCallback callback) {
		// The exit key triggers a PPS logout, and callback.onExit fires only from the logout
		// listener, so the game's exit waits for the SDK. The cached uid, userName and sessionId
		// are not cleared on this path.
		ppsPlatform.ppsLogout(mActivity, new PPSPlatformListener() {
			
			@Override
			public void logout() {
				super.logout();
				if(callback != null) {
					callback.onExit();
				}
				Log.i(TAG, "\u95ab\ufffd\u9351\u70d8\u579a\u9354\ufffd");
			}
		});
	}

	@Override
	public boolean supertOnExitKeyCode() {
		// Returning true tells the framework that this platform handles the exit key through
		// onExitKeyCode.
		return true;
	}

	@Override
	public boolean supportLogout() {
		return true;
	}

	@Override
	public boolean supportSwitchAccount() {
		return true;
	}

	@Override
	public String platform() {
		return "pps";
	}

	@Override
	public String appId() {
		return null;
	}

	@Override
	public String appName() {
		return null;
	}

	@Override
	public boolean isLogined() {
		// Login state is read from the SDK, not from the cached uid.
		return ppsPlatform.isLogin();
	}

	@Override
	public boolean isGuest() {
		return false;
	}

	@Override
	public boolean isAutoLogin() {
		//直接自动登陆
		return true;
	}

	@Override
	public boolean isNeedSplash() {
		return true;
	}

	@Override
	public void setSandboxMode(int nFlag) {
		
	}

	@Override
	public void login(int nFlag) {
		//登陆pps
		ppsPlatform.ppsLogin(mActivity, new PPSPlatformListener() {
			
			@Override
			public void leavePlatform() {
				super.leavePlatform();
				postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LEAVE_UNKNOWN, true, null);
				Log.i(TAG, "\u7ec2\u8bf2\u7d11PPS\u5a13\u544a\u5799\u9471\u65c7\u7e4d\u9a9e\u51b2\u5f74-\u9427\u8bf2\u7d8d\u9423\u5c84\u6f70");
			}
			
			@Override
			public void loginResult(int nativeCode, PPSUser user) {
				super.loginResult(nativeCode, user);
				// Only code 1 counts as success: it caches the user fields, sets up the slide bar
				// and posts LOGIN true. Code 9 maps to ERROR_UNINIT and any other code to
				// ERROR_UNKNOWN; a failure map carries both native_error and error.
				if (nativeCode == 1) {
					uid = user.uid;
					userName = user.nickName;
					sessionId = user.sign;
					Log.i(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u93b4\u612c\u59db");
					Log.i(TAG, "uid => " + user.uid);
					Log.i(TAG, "nickName => " + user.nickName);
					Log.i(TAG, "timestamp => " + user.timestamp);
					
					// The slide bar is set up only after a successful login.
					PPSPlatform.getInstance().initSlideBar(mActivity);
					postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, true, null);
	            } else if (nativeCode == 9) {
	            	HashMap<String,Object> map = new HashMap<String, Object>();
	            	map.put("native_error", nativeCode);
	            	int error = BDDena.ResultCode.ERROR_UNINIT;
	            	map.put("error", error);
	            	postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, map);
	                Log.e(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	            } else {
	            	HashMap<String,Object> map = new HashMap<String, Object>();
	            	map.put("native_error", nativeCode);
	            	int error = BDDena.ResultCode.ERROR_UNKNOWN;
	            	map.put("error", error);
	            	postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, map);
	                Log.e(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	            }
			}
		});
	}

	@Override
	public void logout(int nFlag) {
		// The cached fields are cleared only inside the listener, so sessionId(), loginUin() and
		// nickName() keep returning the old values until the SDK calls back.
		ppsPlatform.ppsLogout(mActivity, new PPSPlatformListener() {
			
			@Override
			public void logout() {
				super.logout();
				uid = null;
				userName = null;
				sessionId = null;
				postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGOUT, true, null);
				Log.i(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u56ad\u93b4\u612c\u59db");
			}
		});
	}

	@Override
	public void switchAccount() {
		// The outcome of an account switch is posted as a LOGIN event, with the same code mapping
		// as login(int); on failure both Log lines are written.
		ppsPlatform.ppsChangeAccount(mActivity, new PPSPlatformListener() {
			
			@Override
			public void leavePlatform() {
				super.leavePlatform();
				postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LEAVE_UNKNOWN, true, null);
				Log.i(TAG, "\u7ec2\u8bf2\u7d11PPS\u5a13\u544a\u5799\u9471\u65c7\u7e4d\u9a9e\u51b2\u5f74");
			}
			
			@Override
			public void loginResult(int nativeCode, PPSUser user) {
				super.loginResult(nativeCode, user);
				if (nativeCode == 1) {
					uid = user.uid;
					userName = user.nickName;
					sessionId = user.sign;
					Log.i(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u93b4\u612c\u59db");
					Log.i(TAG, "\u9422\u3126\u57db\u9352\u56e8\u5d32\u7490\ufe40\u5f7f\u93b4\u612c\u59db");
					Log.i(TAG, "uid => " + user.uid);
					Log.i(TAG, "nickName => " + user.nickName);
					Log.i(TAG, "timestamp => " + user.timestamp);
					
					PPSPlatform.getInstance().initSlideBar(mActivity);
					postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, true, null);
	            } else if (nativeCode == 9) {
	            	HashMap<String,Object> map = new HashMap<String, Object>();
	            	map.put("native_error", nativeCode);
	            	int error = BDDena.ResultCode.ERROR_UNINIT;
	            	map.put("error", error);
	            	postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, map);
	                Log.e(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	                Log.e(TAG, "\u9422\u3126\u57db\u9352\u56e8\u5d32\u7490\ufe40\u5f7f\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	            } else {
	            	HashMap<String,Object> map = new HashMap<String, Object>();
	            	map.put("native_error", nativeCode);
	            	int error = BDDena.ResultCode.ERROR_UNKNOWN;
	            	map.put("error", error);
	            	postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN, false, map);
	                Log.e(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	                Log.e(TAG, "\u9422\u3126\u57db\u9352\u56e8\u5d32\u7490\ufe40\u5f7f\u6fb6\u8fab\u89e6\nnative_error:" + nativeCode + "\nerror" + error);
	            }
			}
			
			@Override
			public void logout() {
				super.logout();
				// During a switch, the logout callback only logs and posts no event. The cached
				// fields stay until a successful loginResult overwrites them.
				if(!PPSPlatform.getInstance().isLogin()) {
					Log.i(TAG, "\u9422\u3126\u57db\u9427\u8bf2\u56ad\u93b4\u612c\u59db");
				}
			}
		});
	}

	@Override
	public void showToolBar(ToolBarPlace place) {
	}

	@Override
	public void hideToolBar() {
	}

	@Override
	public boolean supportToolBar() {
		return true;
	}

	@Override
	public void setOrientation(int nFlag) {
		
	}

	@Override
	public String sessionId() {
		return sessionId;
	}

	@Override
	public String loginUin() {
		return uid;
	}

	@Override
	public String nickName() {
		return userName;
	}

	@Override
	public void buyAsyn(final BDDenaBuyInfo buyInfo) {
		// The amount is productCount times productPrice cast to int; if that product is
		// fractional, the cast truncates it toward zero, so 2.5 becomes 2. orderGuid is passed as
		// the order id and returned in trade_info.
		if(roleId != null && serverId != null) {
		ppsPlatform.ppsPayment(mActivity, (int) (buyInfo.productCount * buyInfo.productPrice), roleId, serverId, buyInfo.orderGuid, new PPSPlatformListener() {
			
			@Override
			public void leavePlatform() {
				super.leavePlatform();
				postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LEAVE_PAY, true, null);
				Log.i(TAG, "\u7ec2\u8bf2\u7d11PPS\u5a13\u544a\u5799\u9471\u65c7\u7e4d\u9a9e\u51b2\u5f74-\u934f\u546d\ufffd\u80a9\u666b\u95c8\ufffd");
			}

			@Override
			public void paymentResult(int nativeCode) {
				super.paymentResult(nativeCode);
				// Only code 2 counts as success and posts PAY_RESULT true with trade_no and
				// trade_info. Code 9 maps to ERROR_UNINIT; 4, 5, 6 and all other codes map to
				// ERROR_UNKNOWN. The failure map also carries trade_info, so the caller can match
				// it to the order.
				if (nativeCode == 2) {
	                HashMap<String, Object> map = new HashMap<String, Object>();
	                map.put("trade_no", buyInfo.orderGuid);
	                BDDenaTradeInfo tradeInfo = new BDDenaTradeInfo();
	                tradeInfo.setBuyInfo(buyInfo);
	                tradeInfo.setOrderId(buyInfo.orderGuid);
	                map.put("trade_info", tradeInfo);
	                Log.i(TAG, "\u934f\u546d\ufffd\u517c\u579a\u9354\u7105n \u7481\u3220\u5d1f\u9359\ufffd:" + buyInfo.orderGuid);
	    			postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_PAY_RESULT, true, map);
	            } else {
	            	HashMap<String,Object> map = new HashMap<String, Object>();
	            	map.put("native_error", nativeCode);
	            	int error;
	            	switch (nativeCode) {
	            	case 4:
	            	case 5:
	            	case 6:
	            		error = BDDena.ResultCode.ERROR_UNKNOWN;
	            		break;
	            	case 9:
	            		error = BDDena.ResultCode.ERROR_UNINIT;
	            		break;
	            	default:
	            		error = BDDena.ResultCode.ERROR_UNKNOWN;
	            		break;
	            	}
	            	map.put("error", error);
	                BDDenaTradeInfo tradeInfo = new BDDenaTradeInfo();
	                tradeInfo.setBuyInfo(buyInfo);
	                tradeInfo.setOrderId(buyInfo.orderGuid);
	                map.put("trade_info", tradeInfo);
	            	postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_PAY_RESULT, false, map);
	                Log.e(TAG, "\u934f\u546d\ufffd\u714e\u3051\u7490\ue662n native_error:" + nativeCode + "\n error:" + error);
	            }
			}
		});
		}else {
			// On this branch no PAY_RESULT is posted, so the caller gets no callback for the
			// purchase.
			Log.e(TAG, "roleId \u93b4\ufffd serverId \u6d93\u8679\u2516\u951b\u5c7e\u68e4\u5a09\u66e1\u7e58\u741b\u5c7e\u656e\u6d60\ufffd");
		}
	
	}

	@Override
	public boolean supportBuyAsynNotification() {
		return true;
	}

	@Override
	public boolean supportFunction(int nFunc) {
		// The user center is the only function reported as supported; every other code returns
		// false.
		boolean has_function = false;
		switch (nFunc) {
		case BDDena.PlatformCode.BDDENA_PLATFORM_FUN_USER_CENTER:
			has_function = true;
			break;
		default:
			break;
		}
		return has_function;
	}

	@Override
	public boolean invokeFunction(int nFunc) {
		boolean success_invoke_function = false;
		switch (nFunc) {
		case BDDena.PlatformCode.BDDENA_PLATFORM_FUN_USER_CENTER:
			// Returns true as soon as the account center is launched, not when it closes; closing
			// it posts LEAVE_USER_CENTER.
			ppsPlatform.ppsAccountCenter(mActivity, new PPSPlatformListener() {
				
				@Override
				public void leavePlatform() {
					super.leavePlatform();
					postCallbackResult(BDDena.PlatformTypeCode.BDDENA_PLATFORM_LEAVE_USER_CENTER, true, null);
					Log.i(TAG, "\u7ec2\u8bf2\u7d11PPS\u5a13\u544a\u5799\u9471\u65c7\u7e4d\u9a9e\u51b2\u5f74-\u9422\u3126\u57db\u6d93\ue15e\u7e3e");
				}
			});
			success_invoke_function = true;
			break;
		default:
			break;
		}
		return success_invoke_function;
	}

	@Override
	public String getFunctionTitle(int nFunc) {
		// Returns null for any function other than the user center.
		String functin_title = null;
		switch (nFunc) {
		case BDDena.PlatformCode.BDDENA_PLATFORM_FUN_USER_CENTER:
			functin_title = "\u6d93\ue043\u6c49\u6d93\ue15e\u7e3e";
			break;
		default:
			break;
		}
		return functin_title;
	}
	
}
