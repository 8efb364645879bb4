/*
 * Writes error logs under one shared tag.
 */
package com.ixlero.sdk.slidebar.util;

import android.util.Log;

/**
 * 侧边栏日志。
 */
public class LogUtil {

	private static final String TAG = "slidebar";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
