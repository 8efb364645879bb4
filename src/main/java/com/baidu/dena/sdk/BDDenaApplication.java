/*
 * Application that forwards its attachBaseContext and onCreate callbacks to the proxy singleton
 * that BDDenaApplicationProxy picks from manifest meta-data.
 */
package com.baidu.dena.sdk;

import android.app.Application;
import android.content.Context;

/**
 * 接入方法，修改AndroidMenifest.xml的application标签，如下
 * <pre>
 * {@code
 * <application
 *     android:name="com.baidu.dena.sdk.BDDenaApplication"
 *     ...... >
 *
 *     <meta-data android:name="bddenasdk_appproxy"
 *         android:value="com.baidu.dena.sample.app.BDDenaApplicationProxyImpl" />
 *         ......
 *
 * }
 * </pre>
 */

public class BDDenaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BDDenaApplicationProxy.getInstance(this).onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before the proxy lookup so the base context exists when package info is read.
		super.attachBaseContext(base);
		BDDenaApplicationProxy.getInstance(this).attachBaseContext(base);
	}
}
