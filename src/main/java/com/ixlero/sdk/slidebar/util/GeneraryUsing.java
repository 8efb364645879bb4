/*
 * Checks connectivity and builds the forum address from the locally saved forum id.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 侧边栏通用：网络检查、论坛id和论坛地址。
 */
public class GeneraryUsing {

	private static final String FORUM_URL = "http://mobile.gamesite.example/bbs/forum.php?fid=";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as offline.
		return info != null && info.isConnected();
	}

	/** 本地保存的论坛id，没有时为"" */
	public static String getFid(Context context) {
		// Reads the shared slidebar preferences through PrefUtil.
		return new PrefUtil(context).getString("fid", "");
	}

	public static String get_forumUrl(String fid) {
		return FORUM_URL + fid;
	}
}
