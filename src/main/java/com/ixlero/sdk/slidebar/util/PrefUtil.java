/*
 * Wraps the private slidebar preferences file for string and boolean values.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 侧边栏的本地配置（SharedPreferences "slidebar"）。
 */
public class PrefUtil {

	private SharedPreferences prefs;

	public PrefUtil(Context context) {
		// Every instance opens the same file, so values are shared across callers.
		prefs = context.getSharedPreferences("slidebar", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes before returning, so a following read sees the value.
		prefs.edit().putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
