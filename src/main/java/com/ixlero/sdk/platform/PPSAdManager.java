/*
 * Each public method passes an action name to post. post builds one parameter set (game, server,
 * user, channel, device and SDK version) and fires it as GET requests with no response handler, so
 * no reply is ever read.
 */
package com.ixlero.sdk.platform;

import android.content.Context;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.DeviceInfo;

/**
 * The SDK's statistics: the game started, a role created, the game entered, each a hit on the
 * counter and, unless setPostBaidu turned it off, on the ad tracker too. Each returns 10 once
 * sent, 9 when the SDK is not initialised.
 */
public class PPSAdManager {

	private static final String STAT_URL = "http://count.game.example/stat.gif";
	private static final String AD_URL = "http://ad.game.example/track.gif";

	/**
	 * Static, so a setting holds for every later call in the process; it defaults to true.
	 */
	private static boolean postBaidu = true;

	public static void setPostBaidu(boolean isPostBaidu) {
		postBaidu = isPostBaidu;
	}

	public static int startGame(Context context) {
		return post(context, "startgame", "");
	}

	public static int createRole(Context context, String serverId) {
		return post(context, "createrole", serverId);
	}

	public static int enterGame(Context context, String serverId) {
		return post(context, "entergame", serverId);
	}

	private static int post(Context context, String action, String serverId) {
		if (!PPSConfigManager.isInitSDK()) {
			// Returns before anything is built or sent.
			return 9;
		}
		RequestParams params = new RequestParams();
		params.put("project", "SdkAd");
		params.put("action", action);
		params.put("gameid", PPSUserManager.GAME_ID);
		// A null serverId is dropped by RequestParams, while startGame's "" still sends an empty
		// serverid.
		params.put("serverid", serverId);
		// When no one is logged in, an empty userid is sent rather than the key being left out.
		params.put("userid", LoginService.isLogin() ? LoginService.getUser().uid : "");
		params.put("qudao", PPSMobileStatus.SOURCE);
		params.put("deviceid", DeviceInfo.getUDID(context));
		params.put("version", PPSPlatform.getSDKVersion());
		AsyncHttpClient client = new AsyncHttpClient();
		// With a null handler the reply is ignored, so 10 means the requests were started, not
		// that they arrived.
		client.get(STAT_URL, params, null);
		if (postBaidu) {
			client.get(AD_URL, params, null);
		}
		return 10;
	}
}
