/*
 * Base proxy whose lifecycle callbacks do nothing, so subclasses override only what they need and
 * must supply init.
 */
package com.baidu.dena.sdk.app;

import android.app.Application;
import android.content.Context;

import com.baidu.dena.sdk.BDDenaApplicationProxyInterface;

/**
 * 代理抽象类
 */
public abstract class BDDenaApplicationProxyBase implements BDDenaApplicationProxyInterface {


	@Override
	public void onCreate() {
	}


	@Override
	public void attachBaseContext(Context base) {
	}


	/**
	 * 抽象方法，子类来实现
	 */
	public abstract void init(Application app);
}
