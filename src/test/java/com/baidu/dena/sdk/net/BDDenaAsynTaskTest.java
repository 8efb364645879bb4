/*
 * Runs BDDenaAsynTask against StandInServer, which is started before each test. Requests go
 * through post, which wraps a URL and a body the way the task expects and blocks on the result.
 * The tests cover creating and committing an order, the server's error for an unknown trade
 * number, and the codes for a transport failure and for a reply that isn't JSON.
 */
package com.baidu.dena.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BDDenaAsynTaskTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	private static HashMap<String, Object> post(String url, HashMap<String, Object> body) throws Exception {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("url", url);
		// The task copies callbackType back into its result, as the first test asserts.
		info.put("callbackType", 5);
		info.put("info", body);
		// get waits for the task's result, so each test's requests run one after another.
		return new BDDenaAsynTask().execute(info).get();
	}

	private static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			// The arguments alternate key then value, so their count must be even.
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void createdOrderCanBeCommittedAndAnUnknownOneGetsTheServersError() throws Exception {
		HashMap<String, Object> created = post("http://sdk.game.example/order/create",
				map("platform", "pps", "item_id", "gem", "open_id", "u1", "price", 6));
		// The created order's trade_no is what the commit below sends.
		String tradeNo = (String) created.get("trade_no");
		assertTrue(tradeNo.length() > 0);
		assertEquals(5, created.get("callbackType"));

		assertFalse(post("http://sdk.game.example/order/commit", map("trade_no", tradeNo)).containsKey("error"));

		HashMap<String, Object> unknown = post("http://sdk.game.example/order/commit", map("trade_no", "nope"));
		// A server-side error comes back as the string code under error, with error_msg beside it,
		// and without error_code.
		assertEquals("404", unknown.get("error"));
		assertEquals("unknown trade_no", unknown.get("error_msg"));
		assertFalse(unknown.containsKey("error_code"));
	}

	@Test
	public void transportFailureAndNonJsonReplyGiveTheirCodes() throws Exception {
		// A path the server doesn't serve yields the integer -5. A reply that isn't JSON yields
		// -6.
		assertEquals(-5, post("http://sdk.game.example/no-such-path", map()).get("error"));
		assertEquals(-6, post("http://count.game.example/stat.gif", map()).get("error"));
	}
}
