/*
 * Runs one message poll per start. It sends the game id and the newest stored update time, stores
 * any returned messages, then broadcasts to that game's receivers. Each start sends its own
 * request, and the service stops itself once that request finishes.
 */
package com.ixlero.sdk.slidebar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息轮询：向服务端取本地最后更新时间之后的消息，存入数据库，再广播通知账户页刷新未读数。
 */
public class PollingService extends Service {

	public static final String action = "com.ixlero.sdk.slidebar.service.PollingService";
	private static final String MESSAGE_URL = "http://mobile.gamesite.example/api_sidebar/message";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String gameId = intent.getStringExtra("game_id");
		final SlidebarDB db = SlidebarDB.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("game_id", gameId);
		// Sending the stored time lets the server return only newer messages.
		params.put("last_updated", db.getLastUpdateTime(gameId));
		new AsyncHttpClient().get(MESSAGE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				List<SlidebarGamePushSingleM> list = SlidebarGamePushSingleM
						.getSlidebarGamePushSingleMListFromJSONObject(response);
				// A null or empty list stores nothing and sends no broadcast.
				if (list != null && list.size() > 0) {
					db.insertMessageList(list);
					sendBroadcast(new Intent(SlidebarGlobleData.NewsMsgReceiveStr + gameId));
				}
			}

			@Override
			public void onFinish() {
				// Stopping by startId ends the service only if no newer start arrived, so an
				// overlapping poll is not cut off.
				stopSelf(startId);
			}
		});
		// Not restarted after being killed; the next poll needs a fresh start.
		return START_NOT_STICKY;
	}
}
