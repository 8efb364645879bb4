/*
 * Adapter that drives the DeNA platform instance: initSDK configures it in portrait with a
 * floating toolbar, reports a channel-based open id to the native layer, and registers one
 * listener. That listener turns platform results for init, login, logout, payment, order commit
 * and account switch into native calls, toasts or logs. Account, purchase, role-report and
 * lifecycle calls go straight to the same instance, so initSDK must run before any of them,
 * isNeedSplash included. A successful account switch ends the process once the user confirms a
 * dialog.
 */
package com.obtarel.denasdklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.dena.base.BDDena;
import com.baidu.dena.base.BDDenaBaseInterface;
import com.baidu.dena.base.BDDenaBuyInfo;
import com.baidu.dena.base.BDDenaInitConfigure;
import com.baidu.dena.base.BDDenaPlatform;
import com.baidu.dena.base.BDDenaTradeInfo;
import com.baidu.dena.base.ToolBarPlace;
import com.baidu.dena.listener.BDDenaCallbackListener;
import com.baidu.dena.sdk.bean.ExtendData2Sdk;
import com.obtarel.R;
import com.obtarel.basesdk;
import com.obtarel.wrapper;

import java.util.HashMap;

/*
 *  denasdk的支付处理
 *
 * */
public class denasdklib extends basesdk {

	/**
	 * Set in initSDK; every other method dereferences it.
	 */
	BDDenaBaseInterface mInstance;
	/**
	 * Holds the trade info from the latest successful payment callback.
	 */
	BDDenaTradeInfo tradeInfo;
	String orderGuid = "";
	String tagName = "denasdklib";
	@Override
	public boolean isNeedSplash(){
		return mInstance.isNeedSplash();
	}


	public void initSDK(Activity act, Context ctx, FrameLayout view)
	{

		super.initSDK(act, ctx, view);
		//得到denasdk的实例对象
		mInstance = BDDenaPlatform.getInstance();

		//配置初始化参数
		BDDenaInitConfigure cfg = new BDDenaInitConfigure();
		cfg.activity = mAct;
		cfg.orientation = BDDena.BDDenaScreenOrientation.PORTRAIT;
		// The configuration carries the stored Activity, so super.initSDK must have run before
		// this.
		mInstance.instancePlatform(cfg);
		//设置屏幕方向
		mInstance.setOrientation(BDDena.BDDenaScreenOrientation.PORTRAIT);
		//显示悬浮框
		mInstance.showToolBar(ToolBarPlace.ToolBarAtMiddleLeft);
		
		ApplicationInfo applicationInfo = ctx.getApplicationInfo();
		
		String strPackageName = applicationInfo.packageName;
		String strDeviceInfo = Build.MANUFACTURER +"-" + Build.MODEL + "-"+ Build.VERSION.RELEASE;
		String strChId = mInstance.channelId();
		String strVerName = "";
        try 
        {
            // If the package lookup fails, the version name stays empty and init continues.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            strVerName = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
        	e.printStackTrace();
        }
		// Integer.valueOf throws NumberFormatException when channelId() is not decimal text, which
		// would end initSDK before addListener runs.
		wrapper.nativeSetOpenId(Integer.valueOf(strChId), strPackageName, strDeviceInfo, strVerName);										

		
		addListener();
		
	}
	
	
	
	/**
	 * Builds one anonymous listener and registers it; callback types not listed in the switch fall
	 * to default and are dropped.
	 */
	public void addListener() {
		
		//设置监听器，得到登录，支付等回调
		BDDenaCallbackListener listener = new BDDenaCallbackListener() {

			@Override
			public void onDenaCallbackResult(int callbackType, boolean result,
					HashMap<String, Object> map) {

				// Failure branches read "error" and "native_error" from map, where a missing key
				// yields the text "null" through String.valueOf.
				switch (callbackType) {
				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_INIT:  //初始化回调

					// The toolbar is shown again whatever the init result.
					mInstance.showToolBar(ToolBarPlace.ToolBarAtMiddleLeft);
					if (result) {
						wrapper.nativeInitSdkComplete();
					} else {
						Toast.makeText(mAct, 
								"初始化失败！", Toast.LENGTH_SHORT).show();
						Log.e(tagName, "初始化失败！  ");
					}
					break;

				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGIN:  //登录回调

					if (result) {
						mInstance.showToolBar(ToolBarPlace.ToolBarAtMiddleLeft);
						String _userName = mInstance.nickName();
						String _userId = mInstance.loginUin();
						String _userSessionId = mInstance.sessionId();
						String mDeviceID=Settings.Secure.getString(mAct.getContentResolver(), Settings.Secure.ANDROID_ID);
						// Argument order is user id, session id, nickname, then the device's
						// ANDROID_ID.
						wrapper.nativeLoginComplete(_userId, _userSessionId, _userName, mDeviceID);			
					} else {
						String error = String.valueOf(map.get("error"));

						String native_error = String.valueOf(map.get("native_error"));
						String message = "登陆失败！错误码 ： " + error;
						Log.e(tagName, "登陆失败！  error:"+error+"  native_error:"+native_error);
					}
					break;
					
					
				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_LOGOUT:  //注销回调

					// Logout only shows a toast; nothing is sent to the native layer.
					if (result) {

						Toast.makeText(mAct, 
								"注销成功！", Toast.LENGTH_SHORT).show();

					} else {

						String error = String.valueOf(map.get("error"));
						String native_error = String.valueOf(map.get("native_error"));
						String message = "注销失败！错误码 ： " + error;
						Log.e(tagName, "注销失败！  error:"+error+"  native_error:"+native_error);

					}
					break;
					
				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_PAY_RESULT:  //支付回调

					if (result) {
						
						// The map must hold a BDDenaTradeInfo under "trade_info", or the cast or
						// the getBuyInfo call fails.
						tradeInfo = (BDDenaTradeInfo) map.get("trade_info");
						BDDenaBuyInfo info = tradeInfo.getBuyInfo();
						String _message = "";
						if (tradeInfo.getPlatformOrderId() == null) {
							_message = "购买成功！订单号：" + tradeInfo.getOrderId();
						} else {
							_message = "购买成功！订单号："
									+ tradeInfo.getOrderId()
									+ "  平台订单号: "
									+ tradeInfo.getPlatformOrderId();
						}
						Log.d(tagName,
								"购买成功！  orderNo : " + map.get("trade_no") + 
								"    native_trade_no : " + map.get("order_id"));
						// The native side gets the order id and the product id taken from the buy
						// info.
						wrapper.nativeOnPayResult(tradeInfo.getOrderId(), info.productId, 3, "", "");

					} else {

						String error = String.valueOf(map.get("error"));
						String native_error =String.valueOf(map.get("native_error"));
						String message = ""; 
						
						// error must be numeric text here, since Integer.valueOf throws on
						// anything else, including the "null" from a missing key.
						if (Integer.valueOf(error) != BDDena.ResultCode.ERROR_USER_CANCEL) {
							message = "购买失败！错误码 ： " + error;
						}

						Log.e(tagName, "购买失败！  error:"+error+"  native_error:"+native_error);
						
					}

					break;
				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_COMMIT_ORDER:  //提交扩展数据回调
					
					if (result) {
						
						// On success the platform's trade_no is shown in a toast and logged.
						String trade_no = String.valueOf(map.get("trade_no"));

						Toast.makeText(mAct,
								"提交定单成功！"+trade_no, Toast.LENGTH_SHORT).show();
						Log.i(tagName, "提交定单成功！  trade_no : " + trade_no);

					} else {
						
						String error = String.valueOf(map.get("error"));
						String native_error =String.valueOf(map.get("native_error"));
						String message = "提交定单失败！错误码 ： " + error;
						Log.e(tagName, "提交定单失败！  error:"+error+"  native_error:"+native_error);

					}

					break;
					
				case BDDena.PlatformTypeCode.BDDENA_PLATFORM_SWITCH_ACCOUNT:  //切换账号回调
					// Only a successful switch leads to the restart dialog; a failed one is
					// ignored.
					if(result)
						onAccountSwitchOk();
					break;

				default:
					break;
				}
			}

		};
		//DENA实例对象添加监听器
		mInstance.addListeners(listener);
	}
	
	
	//实现登录
	public void accountLogin() {             //用户登录
		//启动denasdk登陆窗口
		mInstance.login(0);
	}
	
	//用户注销
	public void accountLogout() {        //用户注销
		mInstance.logout(0);
	}
	
	//实现用户切换
	public void accountSwitch() {        //用户切换账号
		mInstance.switchAccount();
	}
	
	public void onAccountSwitchOk() {
		// A no-argument Handler posts to the calling thread's Looper, so the dialog appears on
		// that thread.
		Handler mUIHandler = new Handler();
        mUIHandler.post(new Runnable(){
            public void run() {
            	new AlertDialog.Builder(mAct)
                .setTitle(R.string.switch_account_success)
                .setMessage(R.string.switch_ok_quit_restart)
                .setNegativeButton(R.string.exit_yes_text, new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                		// The platform is torn down before the process is killed; System.exit runs
                		// only if killProcess has not already ended it.
                		onDestroy();
                		android.os.Process.killProcess( android.os.Process.myPid() );
                		System.exit(0);
                    }

                }).create().show();
             }
        });
	}

	private CharSequence getString(int resId) {
		return null;
	}
	
	/**
	 * 当玩家在支付的时候强制退出的danger对话框
	 */
	public void showTipDialog() {
		
		Handler mUIHandler = new Handler();
		mUIHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mAct)
				.setTitle(R.string.paying_title)
				.setMessage(R.string.paying_message)
				.setPositiveButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// NO resets the native pay state; YES just closes the dialog.
								wrapper.nativeResetPayState();

							}
						})
				.setNegativeButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
			}
		});
	}

	@Override
	public void onPause() {
		
		// Each lifecycle method forwards to the platform instance's method of the same name.
		mInstance.onPause();

	}

	@Override
	public void onResume() {            //框架运行onResume方法
		
		mInstance.onResume();
		
	}
	
	public void onStart() {             //框架运行onStart方法

		mInstance.onStart();

	}
	
	@Override
	public void onStop() {              //框架运行onStop方法
		
		mInstance.onStop();

	}

	@Override
	public void onDestroy() {           //框架运行onDestroy方法
		
		mInstance.onDestroy();

	}
	
	@Override
	public void onRestart() {           //框架运行onRestart方法
		
		mInstance.onRestart();

	}
	
	@Override
	public boolean onKeyBack() {        //监听back键

		boolean iskey = false;

		// When the platform handles the exit key, it gets a callback that kills the process on
		// exit and true is returned; otherwise false leaves the key to the caller.
		if(mInstance.supertOnExitKeyCode())
		{

			//由SDK处理退出，退出时通过OnExitCallback回调结束进程
			
			mInstance.onExitKeyCode(new BDDenaBaseInterface.OnExitCallback() {

				@Override
				public void onExit() {

					android.os.Process.killProcess(android.os.Process.myPid());

				}
			});
			
			iskey = true;
		} 

		return iskey;
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		mInstance.onActivityResult(requestCode, resultCode, data);
		
	}

	
	
	@Override
	public void onPurchase(String strOrderId, int nPrice, int nOriPrice, int nCount,
			String strId, String strName, String strParam) {
		
		
		// buyAsyn gives no result here; the listener's PAY_RESULT case is where pay outcomes are
		// handled.
		BDDenaBuyInfo info = new BDDenaBuyInfo();
		info.orderGuid = strOrderId;                  //购买订单号
		info.productId = strId;            //购买商品id
		info.productName = strName;        //购买商品名
		info.productPrice = nPrice;   //商品价格
		info.productOrignalPrice = nOriPrice;  //商品原价
		info.productCount = 1;
		info.payDescription = strParam;   //透传参数
		// The access token is taken from the native layer's session id.
		info.accessToken = wrapper.nativeGetSessionId(); //登陆成功后获取的accessToken
		
		
		mInstance.buyAsyn(info);
	}

	//上报游戏内角色信息
	@Override
	public void SdkNotifyZone(String strRoleId, String strRoleName,
			String strRoleLev, String strSerId, String strSerName) {
		
		ExtendData2Sdk data = new ExtendData2Sdk();
		data.roleId = strRoleId;          //角色id
		data.roleName = strRoleName;      //角色的名字
		data.roleLevel = strRoleLev;      //角色等级
		data.zoneId = strSerId;           //区域id

		// strSerName is split on commas: part 0 is the zone name and part 1 the new-role flag,
		// with "1" meaning true. For example, "S1,1" gives zone "S1" and a new role, "S1" leaves
		// isNewRole unset, and parts past the second are ignored.
		String[] strArray = strSerName.split(",");
		
		for(int i=0; i< strArray.length; i++)
		{
			if (i == 0) 
			{
				data.zoneName = strArray[0];  //区域名字
			}
			if(i == 1)
			{
				//isNewRole等于true,判断为新角色，等于false，判断为老角色
				if("1".equals(strArray[1])) 
				{
					data.isNewRole = true;
				} 
				else 
				{
					data.isNewRole = false;
				}
			}
		}
		//向SDK提交角色扩展信息
		mInstance.submitExtendData2Sdk(data);
	}


}
