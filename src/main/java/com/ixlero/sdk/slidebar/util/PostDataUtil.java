/*
 * Sends one statistics GET carrying project, game, user and version plus the caller's pairs, and
 * never looks at the reply.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;

/**
 * 点击统计：把键值对连同游戏、用户和版本发给统计服务器，不关心结果。
 */
public class PostDataUtil {

	private static final String STAT_URL = "http://count.game.example/stat.gif";

	/** keyValue依次为键、值、键、值… */
	public static void post(Context context, String... keyValue) {
		RequestParams params = new RequestParams();
		params.put("project", "sidebar");
		params.put("gameid", User.getInstance().gameId);
		params.put("userid", User.getInstance().uid);
		params.put("version", SlidebarGlobleData.sliderbar_version);
		// Pairs are read two at a time; an odd last key is dropped, e.g. (a, 1, b) sends only a=1.
		for (int i = 0; i + 1 < keyValue.length; i += 2) {
			params.put(keyValue[i], keyValue[i + 1]);
		}
		// A null handler leaves the outcome unobserved.
		new AsyncHttpClient().get(STAT_URL, params, null);
	}
}
