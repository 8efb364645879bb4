/*
 * Sends the game id to the version URL. The JSON handler then compares the server's version_code
 * with this package's versionCode. The listener always gets taskId 0, and 9 or 10 is returned at
 * once, before any reply arrives.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONObject;

/**
 * The app's version check: the server names the game's newest version, and when it is newer than
 * this app the download is offered. The listener hears 1 when it was offered, 0 when this app is
 * the newest, -1 when the check failed.
 */
public class PPSUpdateManager {

	private static final String VERSION_URL = "http://mobile.game.example/app/version";

	/** 10 once asked, 9 when the SDK is not initialised. */
	public static int updateAppVersion(final Activity activity, final UpdateAppCallBackListener<Integer> listener) {
		if (!PPSConfigManager.isInitSDK()) {
			return 9;
		}
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		// The handler is built here, so its callbacks, including the dialog, run on this thread's
		// looper, or on the main looper if the thread has none.
		new AsyncHttpClient().get(VERSION_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				int versionCode = 0;
				try {
					// If the package is not found the code stays 0, so any positive server version
					// counts as newer.
					versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// Example: status 1 and version_code 12 against an app at 11 shows the dialog,
				// while version_code 11 or status 0 reports 0. optInt gives 0 for a missing key,
				// so a reply without status counts as up to date.
				if (response.optInt("status") != 1 || response.optInt("version_code") <= versionCode) {
					listener.asynCallBack(0, 0);
					return;
				}
				final String url = response.optString("url");
				// The title resource is a format string whose one argument is the server's
				// version_name. The cancel button only closes the dialog.
				new AlertDialog.Builder(activity)
						.setMessage(String.format(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_update_title"),
								response.optString("version_name")))
						.setPositiveButton(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_update"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The url opens in whatever app handles it; the listener
										// was already told 1 before this click.
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								})
						.setNegativeButton(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_cancel"), null).show();
				// 1 means the offer was shown, not that the user chose to update.
				listener.asynCallBack(0, 1);
			}

			@Override
			public void onFailure(Throwable error) {
				// Network errors, error statuses and bodies that are not JSON objects all end
				// here, through JsonHttpResponseHandler's two-argument onFailure.
				listener.asynCallBack(0, -1);
			}
		});
		return 10;
	}
}
