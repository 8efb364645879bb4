/*
 * No-op proxy used when no valid proxy class is configured.
 */
package com.baidu.dena.sdk.app;

import android.app.Application;

public class BDDenaApplicationEmpty extends BDDenaApplicationProxyBase {

	@Override
	public void init(Application app) {
	}
}
