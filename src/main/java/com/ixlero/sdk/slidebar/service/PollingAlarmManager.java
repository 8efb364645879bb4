/*
 * Singleton that schedules PollingService with a repeating AlarmManager alarm every 60 seconds,
 * passing the current User gameId in the intent. The first getInstance call also registers
 * ScreenReceiver, so screen on and off events start and stop the alarm. The context from that
 * first call is kept for all later work. Each method returns at once, doing nothing, while isOpen
 * is false.
 */
package com.ixlero.sdk.slidebar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.reciver.ScreenReceiver;

public class PollingAlarmManager {

	static PollingAlarmManager mPollingAlarmManager = null;
	/**
	 * Context from the first getInstance call; contexts passed in later calls are ignored.
	 */
	static Context mContext;

	public final static int SCANTIME = 60 * 1000;
	private static boolean isOpen = false;

	private PollingAlarmManager() {
	}

	/**
	 * 获得单例对象
	 * 
	 * @param context
	 */
	public static PollingAlarmManager getInstance(Context context) {
		if (mPollingAlarmManager == null) {
			mPollingAlarmManager = new PollingAlarmManager();
			mContext = context;
			initReceiver();
		}
		return mPollingAlarmManager;
	}

	/**
	 * 启动服务
	 */
	public void startPollingService() {
		if (!isOpen) {
			return;
		}
		try {
			// Cancelling first means a restart replaces the existing schedule instead of adding a
			// second one.
			stopPollingService();
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction(PollingService.action);
			intent.putExtra("INTENT_TAG", 0);
			
			intent.putExtra("game_id", User.getInstance().gameId); // 游戏id跟着intent发到PollingService里
			// Request code 0 and the same action yield the PendingIntent that stopPollingService
			// also builds, because extras do not count when intents are matched;
			// FLAG_UPDATE_CURRENT replaces the stored gameId with the current one.
			PendingIntent operation = PendingIntent.getService(mContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			long firstTime = SystemClock.elapsedRealtime();

			alarmManager.cancel(operation);
			alarmManager.setRepeating(AlarmManager.RTC, firstTime,
					SCANTIME, operation);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止服务
	 */
	public void stopPollingService() {
		if (!isOpen) {
			return;
		}
		try {
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction(PollingService.action);
			PendingIntent operation = PendingIntent.getService(mContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(operation);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化广播
	 */
	public static void initReceiver() {
		// This runs inside getInstance before the instance is returned, so it relies on mContext
		// having just been set there.
		if (!isOpen) {
			return;
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);

			ScreenReceiver mReceiver = new ScreenReceiver();
			// A process killed within ScreenReceiver's 10 s leaves its guard flags false; a new
			// process starts them again.
			mReceiver.getSharePreferences(mContext).edit().clear().commit();
			mContext.registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
