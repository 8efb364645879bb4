package com.ixlero.sdk.http;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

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
	/**
	 * Static and locked on itself because the route handlers add to it on the server's threads
	 * while the test thread reads it. It is never cleared, so each check looks for an entry unique
	 * to that request.
	 */
	private static final List<String> seen = new ArrayList<String>();

	/** Records the callbacks in order. */
	private final List<String> calls = new ArrayList<String>();

	private final JsonHttpResponseHandler recorder = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onSuccess(JSONObject response) {
			calls.add("json " + response);
		}

		@Override
		public void onFailure(Throwable error) {
			calls.add("failure " + error);
		}

		@Override
		public void onFinish() {
			calls.add("finish");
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
				// The 300 ms delay keeps the reply outstanding, so cancelRequests runs while the
				// request is still in flight.
				Thread.sleep(300);
				return StandInServer.Reply.json(new JSONObject());
			}
		});
	}

	@Test
	public void aNullHandlerStillSendsAndACancelledRequestCallsNothingBack() throws Exception {
		RequestParams params = new RequestParams();
		params.put("mark", "null-handler");
		// With a null handler the only sign the request went out is the echo route's entry, built
		// from method and params as GET {mark=null-handler}.
		new AsyncHttpClient().get("http://" + HOST + "/test/echo", params, null);
		MainLooper.until(() -> {
			synchronized (seen) {
				return seen.contains("GET {mark=null-handler}");
			}
		});

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(activity, "http://" + HOST + "/test/slow", null, recorder);
		// Waits on the test thread, without turning the main looper, until the slow route has
		// logged its entry. The cancel is then issued after the server has the request but before
		// its 300 ms reply.
		while (true) {
			synchronized (seen) {
				if (seen.contains("slow")) {
					break;
				}
			}
			Thread.sleep(10);
		}
		// After the cancel, the 600 ms sleep outlasts the slow reply. until(() -> true) then runs
		// the main looper, so any callback posted late would be recorded before the assertion.
		client.cancelRequests(activity, false);
		Thread.sleep(600);
		MainLooper.until(() -> true);
		assertTrue(calls.toString(), calls.isEmpty());
	}
}
