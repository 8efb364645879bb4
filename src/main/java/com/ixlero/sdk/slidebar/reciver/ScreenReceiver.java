/*
 * Stops the polling alarm when the screen turns off and starts it when the screen turns on,
 * through PollingAlarmManager. Each direction has its own flag in the "screen" preferences. The
 * flag is set to false when its event is handled and back to true by a Handler 10 seconds later,
 * so repeats of the same broadcast within that window are ignored.
 */
package com.ixlero.sdk.slidebar.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixlero.sdk.slidebar.service.PollingAlarmManager;
import com.ixlero.sdk.slidebar.util.LogUtil;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		// Flags default to true when absent, so the first broadcast after the preferences are
		// cleared is always handled.
		if (Intent.ACTION_SCREEN_OFF.equals(action)
				&& getSharePreferences(context).getBoolean("isReciverSreenOn",
						true)) {
			LogUtil.e("android.intent.action.SCREEN_OFF");
			getSharePreferences(context).edit()
					.putBoolean("isReciverSreenOn", false).commit();

			// 锁屏 停止service
			PollingAlarmManager.getInstance(context).stopPollingService();

			// The Handler uses the looper of the thread running onReceive, normally the main
			// thread, and resets the flag 10 * 1000 = 10 000 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getSharePreferences(context).edit()
							.putBoolean("isReciverSreenOn", true).commit();

				}
			}, 10 * 1000);

		}

		if (Intent.ACTION_SCREEN_ON.equals(action)
				&& getSharePreferences(context).getBoolean("isReciverSreenOff",
						true)) {
			LogUtil.e("android.intent.action.SCREEN_ON");

			getSharePreferences(context).edit()
					.putBoolean("isReciverSreenOff", false).commit();

			PollingAlarmManager.getInstance(context).startPollingService();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getSharePreferences(context).edit()
							.putBoolean("isReciverSreenOff", true).commit();

				}
			}, 10 * 1000);

		}

	}

	public SharedPreferences getSharePreferences(Context context) {
		return context.getSharedPreferences("screen", Context.MODE_APPEND);
	}
}
