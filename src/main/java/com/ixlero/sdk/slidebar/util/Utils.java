/*
 * Keeps failed request URLs in SlidebarDB and replays them later, and opens URLs or other apps.
 * Replay sends one GET per stored URL and removes only those that succeed, so failures stay
 * queued.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;

import java.util.List;

/**
 * 失败请求的保存与重发，以及打开浏览器、启动或下载其他游戏。
 */
public class Utils {

	/** 保存加载失败的地址，下次启动侧边栏时重发 */
	public static void saveFailInfoToDB(Context context, String url) {
		SlidebarDB.getInstance(context).insertFailInfo(url);
	}

	/** 重发保存的失败地址，成功的从库中删除 */
	public static void sendFailInfoRequest(Context context) {
		final SlidebarDB db = SlidebarDB.getInstance(context);
		List<String> urls = db.getFailInfo();
		// A null list means nothing to replay.
		if (urls == null) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		for (final String url : urls) {
			client.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// Each handler removes its own URL, captured per loop turn.
					db.delFailInfo(url);
				}
			});
		}
	}

	public static void launchBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// NameNotFoundException means the package is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// No launch intent, such as for an app without a launcher activity, does nothing.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/** 交给浏览器下载安装包 */
	public static void startDownload(Context context, String url) {
		// The download is left to the browser opening the URL.
		launchBrowser(context, url);
	}
}
