/*
 * Collects the channel SDK's small helpers and keeps login state between launches. Every login
 * value lives in one private preferences file, read with fixed defaults and written with commit,
 * so a write is on disk when the call returns. saveLogin writes the cookie, the guest flag and the
 * auto-login flag in one go.
 */
package com.ixlero.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.widget.PPSGameDailog;

import java.util.Arrays;
import java.util.List;

/**
 * The channel SDK's helpers: toasts, the message dialog, the SD card, the channel id, and the login
 * state kept in the preferences file "ppsgame_login.data".
 */
public class GeneraryUsing {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the message with an OK button, which calls the listener if there is one. */
	public static void createPPSGameDialog(Context context, String message, boolean cancelable,
			PPSGameDailog.PPSGameDialogListener listener) {
		PPSGameDailog dialog = new PPSGameDailog(context, message, listener);
		// A false cancelable keeps the back key from closing the dialog.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/** Whether the SD card is there to be read and written. */
	public static boolean verifyUnmountedSDCard() {
		// Only a fully mounted card counts; read-only mounting returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Reads the channel id of the manifest meta-data "ppsgame_qudao_id" into PPSMobileStatus.SOURCE. */
	public static boolean readChannelId(Activity activity) {
		try {
			// GET_META_DATA is needed or metaData is not filled in.
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Object, because a numeric meta-data value comes back as an Integer; toString turns
			// either kind into text.
			Object channelId = metaData == null ? null : metaData.get("ppsgame_qudao_id");
			if (channelId == null) {
				return false;
			}
			PPSMobileStatus.SOURCE = channelId.toString();
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every login key shares this one file.
		return context.getSharedPreferences("ppsgame_login.data", Context.MODE_PRIVATE);
	}

	/** Whether the last login was a guest's. */
	public static boolean getGuestFlag(Context context) {
		return getPreferences(context).getBoolean("guestFlag", false);
	}

	public static boolean getIsAutoLogin(Context context) {
		// Auto-login is on until set false.
		return getPreferences(context).getBoolean("isAutoLogin", true);
	}

	public static void setIsAutoLogin(Context context, boolean isAutoLogin) {
		getPreferences(context).edit().putBoolean("isAutoLogin", isAutoLogin).commit();
	}

	/** Whether the last login went through another site's account. */
	public static boolean getIsThirdLogin(Context context) {
		return getPreferences(context).getBoolean("isThirdLogin", false);
	}

	public static String getLoginType(Context context) {
		return getPreferences(context).getString("loginType", "");
	}

	public static String getCookie(Context context) {
		return getPreferences(context).getString("cookie", "");
	}

	public static String getNickName(Context context) {
		return getPreferences(context).getString("nickName", "");
	}

	public static String getLastLoginUser(Context context) {
		return getPreferences(context).getString("lastLoginUser", "");
	}

	public static String getCacheDataByKey(Context context, String key) {
		// Any key can be read here, including named ones such as cookie.
		return getPreferences(context).getString(key, "");
	}

	public static void setCacheDataByKey(Context context, String key, String value) {
		// Writing a named key such as cookie here also changes what its own getter returns.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** Keeps a login for the next one: its auth cookie, the guest flag and a full account's name. */
	public static void saveLogin(Context context, String name, String cookie, boolean guest) {
		// One editor and one commit write all values together; saving also turns auto-login back
		// on.
		SharedPreferences.Editor editor = getPreferences(context).edit().putString("cookie", cookie)
				.putBoolean("guestFlag", guest).putBoolean("isAutoLogin", true);
		// A guest login leaves the last account name as it was.
		if (!guest) {
			editor.putString("lastLoginUser", name);
		}
		editor.commit();
	}

	/** The game ids the account has logged in to, or null before its first login. */
	public static List<String> getFastLoginGameId(Context context) {
		String ids = getPreferences(context).getString("fastLoginGameId", null);
		// The stored text is comma-separated, e.g. 101,205 gives two ids; the returned list is
		// fixed-size.
		return ids == null ? null : Arrays.asList(ids.split(","));
	}
}
