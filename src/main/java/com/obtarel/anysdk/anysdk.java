/*
 * Adapter that hands account, exit and payment calls to native plugin functions through wrapper,
 * and starts the plugin framework with the stored Activity. It tracks whether the app went to the
 * background between onStop and onResume, so that the native side gets a pause call when the user
 * comes back. Pause, restart and role reports do nothing here.
 */
package com.obtarel.anysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;

import com.anysdk.framework.PluginWrapper;
import com.obtarel.R;
import com.obtarel.basesdk;
import com.obtarel.wrapper;

import java.util.List;
import java.util.Locale;

public class anysdk extends basesdk{
	
	/**
	 * Set to false by onStop when the process is no longer in the foreground, and back to true by
	 * onResume.
	 */
	private boolean isAppForeground = true;

	@Override
	public void initSDK(Activity act, Context ctx, FrameLayout view) {
		super.initSDK(act, ctx, view);
		// super.initSDK must run first, because PluginWrapper.init reads mAct.
		PluginWrapper.init(mAct);
        wrapper.nativeInitPlugins();
	}
	

	public void accountLogin() {             //用户登录
		wrapper.nativeLogin();
	}

	public void accountLogout() {        //用户注销
		wrapper.nativeLogout();
	}
	
	public void accountSwitch() {        //用户切换账号
		wrapper.nativeAccountSwitch();
	}
	
	
	/**
	 * 当玩家在支付的时候强制退出的danger对话框
	 */
	public void showTipDialog() {
		
		// A no-argument Handler binds to the calling thread's Looper, so this must be called from
		// a thread that has one, and the dialog is shown on that thread.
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

								// Choosing NO resets the native pay state; YES only closes the
								// dialog.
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
	
	// 检测应用是否在前台运行
	public boolean isAppOnForeground() {

		boolean isActivity = false;
		ActivityManager activityManager = (ActivityManager) mAct.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);

		String packageName = mAct.getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		if (appProcesses == null)
			return isActivity;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			/*
			 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000 PERCEPTIBLE=130
			 * SERVICE=300 VISIBLE=200
			 */

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				// Only a process named exactly like the package at IMPORTANCE_FOREGROUND (100)
				// counts; a null process list means false.
				isActivity = true;
				break;
			}
		}

		return isActivity;
	}


	public void onPause() {
		
		
	}

	public void onResume() {
		wrapper.nativeStartSession();
		// Trace: onStop while in the background sets the flag false; the next onResume calls
		// nativePause once and sets it true again.
		if (!isAppForeground) {
			wrapper.nativePause();
			isAppForeground = true;
		}
	}

	public void onStop() {
		wrapper.nativeStopSession();
		if (!isAppOnForeground()) {
			isAppForeground = false;
		}
		
	}

	public void onDestroy() {

		wrapper.nativeDestroy();
		wrapper.nativeUnLoadPlugins();
	}

	public void onRestart() {
	}

	public boolean onKeyBack() {

		boolean iskey = false;

		// Returns true only when the native side reports "exit" support and has been told to exit;
		// otherwise the caller keeps the back key.
		if(wrapper.nativeIsSupportFunction("exit")){

			wrapper.nativeExit();		
			iskey = true;
		} 

		return iskey;
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}


	public void onPurchase(String strOrderId, int nPrice, int nOriPrice, int nCount,
			String strId, String strName, String strParam) {
		
		// Prices go out as two-decimal text in the US locale, so 600 becomes "600.00" whatever the
		// device locale; the order id is passed last.
		wrapper.nativePay(String.format(Locale.US, "%.2f", (double) nPrice), 
				String.format(Locale.US, "%.2f", (double) nOriPrice),String.valueOf(nCount), strId, strName, 
				strParam, strOrderId);
	}


	@Override
	public void SdkNotifyZone(String strRoleId, String strRoleName,
			String strRoleLev, String strSerId, String strSerName) {

	}

}
