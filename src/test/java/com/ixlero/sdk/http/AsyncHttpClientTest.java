package com.ixlero.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.brironor.MainLooper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private static final String HOST = "sdk.game.example";
	private static final List<String> seen = new ArrayList<String>();

	/** Records the callbacks in order, each with the thread it ran on. */
	private final List<String> calls = new ArrayList<String>();

	private final JsonHttpResponseHandler recorder = new JsonHttpResponseHandler() {
		private void call(String what) {
			calls.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}

		@Override
		public void onStart() {
			call("start");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			call("success " + statusCode + " " + headers.length);
			super.onSuccess(statusCode, headers, response);
		}

		@Override
		public void onSuccess(JSONObject response) {
			call("json " + response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			call("failure " + errorResponse);
			super.onFailure(e, errorResponse);
		}

		@Override
		public void onFailure(Throwable error) {
			call("failure " + error.getClass().getSimpleName());
		}

		@Override
		public void onFinish() {
			call("finish");
		}
	};

	@Before
	public void routes() throws Exception {
		StandInServer server = StandInServer.start();
		server.route(HOST, "/test/echo", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				synchronized (seen) {
					seen.add(request.method + " " + request.params);
				}
				return StandInServer.Reply.json(new JSONObject(request.params));
			}
		});
		server.route(HOST, "/test/slow", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				synchronized (seen) {
					seen.add("slow");
				}
				Thread.sleep(300);
				return StandInServer.Reply.json(new JSONObject());
			}
		});
		server.route(HOST, "/test/refuse", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				return StandInServer.Reply.json(400, new JSONObject().put("code", "bad"));
			}
		});
	}

	private void waitForFinish() {
		MainLooper.until(() -> calls.contains("finish"));
	}

	@Test
	public void aJsonObjectReplyReachesEveryOnSuccessOnTheMainLooper() {
		RequestParams params = new RequestParams();
		params.put("name", "玩 家");
		params.put("skipped", null);
		new AsyncHttpClient().get("http://" + HOST + "/test/echo", params, recorder);
		waitForFinish();
		assertEquals("start", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).matches("success 200 [1-9]\\d*"));
		assertEquals("json {\"name\":\"玩 家\"}", calls.get(2));
		assertEquals(4, calls.size());

		calls.clear();
		new AsyncHttpClient().post("http://" + HOST + "/test/echo", params, recorder);
		waitForFinish();
		assertEquals("json {\"name\":\"玩 家\"}", calls.get(2));
	}

	@Test
	public void errorStatusAndNetworkFailureAndNonObjectBodiesFail() {
		new AsyncHttpClient().get("http://" + HOST + "/test/refuse", null, recorder);
		waitForFinish();
		assertEquals("failure {\"code\":\"bad\"}", calls.get(1));
		assertEquals("failure IOException", calls.get(2));

		calls.clear();
		new AsyncHttpClient().get("http://" + HOST + "/no-such-path", null, recorder);
		waitForFinish();
		assertEquals("failure null", calls.get(1));

		calls.clear();
		new AsyncHttpClient().get("http://unknown.host.example/", null, recorder);
		waitForFinish();
		assertEquals("failure UnknownHostException", calls.get(2));

		calls.clear();
		new AsyncHttpClient().get("http://count.game.example/stat.gif", null, recorder);
		waitForFinish();
		assertEquals("failure JSONException", calls.get(2));
	}

	@Test
	public void aNullHandlerStillSendsAndACancelledRequestCallsNothingBack() throws Exception {
		RequestParams params = new RequestParams();
		params.put("mark", "null-handler");
		new AsyncHttpClient().get("http://" + HOST + "/test/echo", params, null);
		MainLooper.until(() -> {
			synchronized (seen) {
				return seen.contains("GET {mark=null-handler}");
			}
		});

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(activity, "http://" + HOST + "/test/slow", null, recorder);
		while (true) {
			synchronized (seen) {
				if (seen.contains("slow")) {
					break;
				}
			}
			Thread.sleep(10);
		}
		client.cancelRequests(activity, false);
		Thread.sleep(600);
		MainLooper.until(() -> true);
		assertTrue(calls.toString(), calls.isEmpty());
	}
}
