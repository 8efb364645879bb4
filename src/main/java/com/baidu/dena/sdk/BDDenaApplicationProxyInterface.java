package com.baidu.dena.sdk;

import android.content.Context;

/**
 * 接口申明
 */
public interface BDDenaApplicationProxyInterface {

	/**
	 * application onCreate()回调方法
	 */
	abstract public void onCreate();

	/**
	 * application attachBaseContext()回调方法
	 */
	abstract public void attachBaseContext(Context base);
}
