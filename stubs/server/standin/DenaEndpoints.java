/*
 * Stand-in for the game's own login and order server that com.baidu.dena calls (the URLs are the
 * bddenasdk_url_* meta-data of the manifest). Bodies are JSON; orders live in memory for the run.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class DenaEndpoints {

	static final String HOST = "sdk.game.example";

	private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private static final Map<String, String> openIds = new HashMap<String, String>();
	private static int next = 1000;

	static void register(StandInServer server) {
		server.route(HOST, "/order/create", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				JSONObject order = new JSONObject(request.body);
				synchronized (orders) {
					String tradeNo = "T" + (++next);
					order.put("trade_no", tradeNo);
					orders.put(tradeNo, order);
					return StandInServer.Reply.json(new JSONObject().put("trade_no", tradeNo));
				}
			}
		});
		server.route(HOST, "/order/commit", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String tradeNo = new JSONObject(request.body).optString("trade_no");
				synchronized (orders) {
					JSONObject order = orders.get(tradeNo);
					if (order == null) {
						return StandInServer.Reply.json(new JSONObject().put("error_code", 404).put("error", "unknown trade_no"));
					}
					order.put("committed", true);
					return StandInServer.Reply.json(new JSONObject().put("trade_no", tradeNo));
				}
			}
		});
		server.route(HOST, "/login", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				JSONObject body = new JSONObject(request.body);
				String token = body.optString("token");
				if (token.length() == 0) {
					return StandInServer.Reply.json(new JSONObject().put("error_code", 401).put("error", "empty token"));
				}
				String key = body.optString("platform") + ":" + token;
				synchronized (openIds) {
					if (!openIds.containsKey(key)) {
						openIds.put(key, String.valueOf(++next));
					}
					String openId = openIds.get(key);
					return StandInServer.Reply.json(new JSONObject().put("open_id", openId)
							.put("nickname", "玩家" + openId).put("access_token", "AT" + openId + "-" + token.hashCode()));
				}
			}
		});
	}
}
