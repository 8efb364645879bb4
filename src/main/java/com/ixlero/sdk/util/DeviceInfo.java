/*
 * Gathers the device and app values sent with statistics: a local id from PPSUUID, the fixed OS
 * name, the release, the app version, the Wi-Fi MAC and the default charset.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixlero.sdk.openudid.PPSUUID;

import java.nio.charset.Charset;

/**
 * What the statistics requests tell of the device and the app.
 */
public class DeviceInfo {

	public static String getUDID(Context context) {
		return PPSUUID.getLocalUUID(context);
	}

	public static String getOS() {
		return "android";
	}

	public static String getOSVersion() {
		// The release string, e.g. 4.4.2.
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version if the package lookup fails.
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		// The application context avoids holding an Activity through the system service.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getCharset() {
		return Charset.defaultCharset().name();
	}
}
