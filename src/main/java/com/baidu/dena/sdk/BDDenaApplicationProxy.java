/*
 * Lazily builds one process-wide proxy from the class named by the bddenasdk_appproxy meta-data
 * entry. It falls back to BDDenaApplicationEmpty when that name is empty or reflection fails. The
 * cached instance receives init(app) once, on its first lookup, before any forwarded lifecycle
 * call reaches it.
 */
package com.baidu.dena.sdk;

import android.app.Application;
import android.util.Log;

import com.baidu.dena.sdk.app.BDDenaApplicationEmpty;
import com.baidu.dena.sdk.app.BDDenaApplicationProxyBase;
import com.baidu.dena.sdk.util.Utils;

/**
 * 代理BDDenaApplication，回调代理类
 */
public class BDDenaApplicationProxy {


	/**
	 * 构造方法
	 */
	private BDDenaApplicationProxy() {
	}

	static private String TAG = "BDDenaApplicationProxy";
	// proxy
	static private BDDenaApplicationProxyBase proxy = null;

	/**
	 * 获取BDDenaApplicationProxyBase实例。根据AndroidManifest.xml的<meta-data>内容创建类实例
	 * @param app BDDenaApplication实例
	 * @return 返回代理类
	 */
	public static BDDenaApplicationProxyInterface getInstance(Application app) {
		return createInstance(app);
	}

	/**
	 * 根据AndroidManifest.xml的<meta-data>里配置创建类实例
	 * @param app BDDenaApplication实例
	 * @return 返回代理类
	 */
	private static BDDenaApplicationProxyBase createInstance(Application app) {
		if (null == proxy) {
			String strClass = Utils.getAppMetaString(app.getPackageManager(),
				app.getPackageName(), "bddenasdk_appproxy");
			if (!Utils.isEmpty(strClass)) {
				proxy = createInstance(app, strClass);
			}
			// Reached when the entry is empty or createInstance(app, strClass) returned null.
			if (proxy == null) {// 如果创建失败
				proxy = new BDDenaApplicationEmpty();
				Log.w(TAG, "BDDenaApplicationProxyBase is empty");
			}
			proxy.init(app);
		}

		return proxy;
	}

	/**
	 * 根据类名strClass创建class对象
	 * @param app BDDenaApplication实例
	 * @param strClass 目标类名
	 * @return 返回代理类
	 */
	private static BDDenaApplicationProxyBase createInstance(Application app,
		String strClass) {
		try {
			Class<?> cls = Class.forName(strClass);
			// The class needs a public no-arg constructor; a missing class, a wrong type or a
			// failing constructor lands in a catch and leaves proxy null.
			proxy = (BDDenaApplicationProxyBase) cls.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxy;
	}
}
