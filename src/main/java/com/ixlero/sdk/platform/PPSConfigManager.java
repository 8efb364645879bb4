/*
 * Holds the SDK's process-wide static state and platform helpers: an ad test flag read once from a
 * properties file on external storage, the init flag, the registered listener and the dev-server
 * switch. setInitSDK marks the SDK ready, adds a launcher shortcut when hasShortcut finds none,
 * and starts loading payment options for the configured country. setRoleIdAndServerId and the
 * PPSPaymetManager payment methods check isInitSDK first and send the server id through
 * verifyServerIdIsDev, so setInitSDK has to run before them.
 */
package com.ixlero.sdk.platform;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class PPSConfigManager {

	/**
	 * Set only through setInitSDK; while false, setRoleIdAndServerId and the PPSPaymetManager
	 * payment methods return 9.
	 */
	private static boolean isInitSDK = false;

	public static boolean isDebug = false;

	/**
	 * Starts true so verifyServerIdIsDev reads the manifest flag; once it turns false, no later
	 * call reads the manifest until setDev(true).
	 */
	private static boolean isDev = true;

	private static PPSPlatformListener listener;

	private static boolean adPostTest = false;

	static {
		// Runs once at class load. The flag only ends true when the file exists, loads and its
		// development property parses as true.
		if (!GeneraryUsing.verifyUnmountedSDCard()) {
			adPostTest = false;
		}
		File sdDir = Environment.getExternalStorageDirectory();

		File configDir = new File(sdDir.getPath() + "/ppsgame");
		if (!configDir.exists()) {
			adPostTest = false;
		} else {
			String filename = configDir.getPath() + "/config.properties";
			File file = new File(filename);
			if (!file.exists()) {
				adPostTest = false;
			} else {
				InputStream in;
				try {
					in = new FileInputStream(file);
					Properties p = new Properties();
					p.load(in);
					in.close();

					// A missing key yields "false"; Boolean.valueOf accepts "true" in any letter
					// case and maps every other value, such as "yes", to false.
					String adTest = p.getProperty("development", "false");
					adPostTest = Boolean.valueOf(adTest);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean adIsTest() {
		return adPostTest;
	}

	public static boolean isInitSDK() {
		return isInitSDK;
	}

	/**
	 * Besides setting the flag, each call has side effects: a shortcut broadcast when none is
	 * found, then a payment setup chosen by country, where Taiwan uses Google Play billing init if
	 * isGoogleBilling is set. The loaders get a null Handler, so their results land only in static
	 * fields and SharedPreferences.
	 */
	public static void setInitSDK(Context context, boolean isInitSDK) {
		PPSConfigManager.isInitSDK = isInitSDK;
		if (!PPSConfigManager.hasShortcut(context)) {
			PPSConfigManager.createShortcut(context);
		}
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			if (PPSPaymetManager.isGoogleBilling)
				PPSGameGoogleBilling.getIntence().googlePlayInit(context);
			else
				PPSPaymetManager.loadingTwPaymentType(context, null);
		} else
			PPSPaymetManager.loadingPaymentType(context, null);
	}

	public static PPSPlatformListener getListener() {
		return listener;
	}

	public static void setListener(PPSPlatformListener listener) {
		PPSConfigManager.listener = listener;
	}

	public static boolean isDev() {
		return isDev;
	}

	public static void setDev(boolean isDev) {
		PPSConfigManager.isDev = isDev;
	}

	/**
	 * Returns 10 on success, 9 before init, 5 for a rejected role id and 4 for a rejected server
	 * id; a 4 still leaves the new ROLE_ID in place.
	 */
	public static int setRoleIdAndServerId(Context context, String roleId,
			String serverId) {

		if (isInitSDK()) {
			if (isDebug)
				Log.i(PPSPlatform.TAG, "setRoleIdAndServerId");
			try {
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;
				// The verified server id goes to exactly one of SERVER_ID and DEV_SERVER_ID, and
				// the other is blanked.
				if (verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}
				return 10;
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_roleid_invalid"));
				return 5;
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_serverid_invalid"));
				return 4;
			}
		} else {
			return 9;
		}
	}

	/**
	 * Example: meta-data isDevServerId=false turns isDev false on the first call, and later calls
	 * return false without reading the manifest; with the key absent it stays true.
	 */
	public static boolean verifyServerIdIsDev(Context context) {
		if (isDebug)
			Log.i(PPSPlatform.TAG, "verifyServerIdIsDev " + isDev);
		if (isDev) {
			ApplicationInfo ai = null;
			try {
				ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai.metaData != null) {
					if (ai.metaData.containsKey("isDevServerId"))
						isDev = ai.metaData.getBoolean("isDevServerId");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isDev;
	}

	/**
	 * Finds the launcher's favorites provider through its READ_SETTINGS permission and matches
	 * rows by app label. Returns true when a row exists, and also when no provider is found or the
	 * query throws, so setInitSDK then skips createShortcut; only a null or empty cursor gives
	 * false.
	 */
	public static boolean hasShortcut(final Context context) {
		boolean isInstallShortcut = true;
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		String name = pm.getApplicationLabel(ai).toString();
		Cursor c = null;
		try {

			String permission = "com.android.launcher.permission.READ_SETTINGS";
			String authority = PPSConfigManager.getAuthorityFromPermission(
					context, permission);
			if (authority == null) {
				return isInstallShortcut;
			}
			final Uri favoritesUri = Uri.parse("content://" + authority
					+ "/favorites?notify=true");
			c = context.getContentResolver().query(favoritesUri,
					new String[] { "title", "iconResource" }, "title=?",
					new String[] { name }, null);
			if (c != null && c.getCount() > 0) {
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isInstallShortcut;
	}

	public static void createShortcut(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		String name = pm.getApplicationLabel(ai).toString();
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		Intent shortcutIntent = pm.getLaunchIntentForPackage(context
				.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(context, ai.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		context.sendBroadcast(shortcut);
	}

	/**
	 * Sends the same label and launch intent that createShortcut used so the launcher can match
	 * the entry.
	 */
	public static void deleteShortcut(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		String name = pm.getApplicationLabel(ai).toString();
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent shortcutIntent = pm.getLaunchIntentForPackage(context
				.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);
	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first whose
	 * read permission, checked before its write permission, equals the string; null if none
	 * matches or the permission is null.
	 */
	public static String getAuthorityFromPermission(final Context context,
			final String permission) {
		if (permission == null) {
			return null;
		}
		final List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (final PackageInfo info : packInfos) {
				final ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (final ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compares the fully qualified class name of the most recent task's top activity with cls.
	 */
	public static boolean acitivityIsTop(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String name = cn.getClassName();
		return name.equals(cls.getName());
	}
}
