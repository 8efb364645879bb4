/*
 * Stand-in for the payment servers the channel SDK orders from: the mainland gateway and the Taiwan
 * pay endpoint (a new order for each signed request, with its user, game, role, server and amount; a
 * POST answers in JSON, a GET with the payment page) and the Google Play order server (the game's key
 * from stubs/data/games.json, create and submit order, the log). Orders stay unpaid: only a test's own
 * setPaid(uid) makes that user's card and Google Play payments paid, and paid orders go to PayRecords.
 * In memory for the run.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PaymentEndpoints {

	private static final String ORDER_KEY = "YOUR_ORDER_KEY";

	public static class Order {
		public String id, uid, gameId, roleId, serverId, channel, money;
		public boolean paid;
	}

	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final Set<String> paidUsers = new HashSet<String>();
	private static int next = 5000;

	/** For tests only: the card and Google Play payments of this user are paid from now on. */
	public static synchronized void setPaid(String uid) {
		paidUsers.add(uid);
	}

	public static synchronized Order order(String id) {
		return orders.get(id);
	}

	static void register(StandInServer server) {
		for (String host : new String[] {"pay.game.example", "test.pay.game.example"}) {
			server.route(host, "/interface/pay/gateway", pay("tn"));
		}
		for (String host : new String[] {"pay.twgame.example", "test.pay.twgame.example"}) {
			server.route(host, "/mobile/api/pay", pay("order_code"));
		}
		server.route("pay.gamepay.example", "/interface/googleplay", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				JSONObject game = GameServerEndpoints.data("games.json").optJSONObject(request.param("game_id"));
				String key = game == null ? "" : game.optString("googleplay_key");
				if (key.length() == 0 || !request.param("sign").equals(StandInServer.md5(request.param("game_id") + ORDER_KEY))) {
					return StandInServer.Reply.json(new JSONObject().put("status", 2).put("msg", "未开通 Google Play 支付"));
				}
				String msg = Base64.getEncoder().encodeToString(("standin:" + key + ":standin").getBytes(StandardCharsets.UTF_8));
				return StandInServer.Reply.json(new JSONObject().put("status", 3).put("msg", msg));
			}
		});
		for (String host : new String[] {"pay.gamepay.example", "test.pay.gamepay.example"}) {
			server.route(host, "/pay_api/pay/createAppOrder", new StandInServer.Endpoint() {
				@Override
				public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
					if (!signed(request)) {
						return StandInServer.Reply.json(new JSONObject().put("msg", "签名错误"));
					}
					return StandInServer.Reply.json(new JSONObject().put("order_id", create(request, "GOOGLEPAY").id));
				}
			});
			server.route(host, "/pay_api/pay/submitAppOrder", new StandInServer.Endpoint() {
				@Override
				public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
					Order order = order(request.param("order_id"));
					JSONObject reply = new JSONObject();
					if (!signed(request) || order == null || !order.uid.equals(request.param("user_id"))) {
						return StandInServer.Reply.json(reply.put("code", 3).put("msg", "订单不存在"));
					}
					if (order.paid) {
						return StandInServer.Reply.json(reply.put("code", 2).put("msg", "订单已支付"));
					}
					return StandInServer.Reply.json(pay(order) ? reply.put("code", 1).put("msg", "支付成功")
							: reply.put("code", 3).put("msg", "订单未支付"));
				}
			});
			server.route(host, "/pay_api/pay/addAppLog", new StandInServer.Endpoint() {
				@Override
				public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
					return StandInServer.Reply.json(new JSONObject());
				}
			});
		}
	}

	/** The gateway: an order for a signed request, paid at once for a card of a paid user. */
	private static StandInServer.Endpoint pay(final String orderKey) {
		return new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				if (!request.param("sign").equals(StandInServer.md5(request.param("user_id") + request.param("game_id")
						+ request.param("money") + request.param("time") + GameServerEndpoints.KEY))) {
					return StandInServer.Reply.json(new JSONObject().put("is_success", "F").put("message", "签名错误"));
				}
				Order order = create(request, request.param("qudao_id"));
				if (request.method.equals("GET")) {
					return StandInServer.Reply.text(200, "text/html", "<html><body>订单 " + order.id + "：" + order.money
							+ "，未支付</body></html>");
				}
				if (request.params.containsKey("CardId")) {
					return StandInServer.Reply.json(pay(order) ? new JSONObject().put("is_success", "T").put("message", "支付成功")
							: new JSONObject().put("is_success", "F").put("message", "订单 " + order.id + " 未支付"));
				}
				return StandInServer.Reply.json(new JSONObject().put("is_success", "T").put(orderKey, order.id));
			}
		};
	}

	private static boolean signed(StandInServer.Request request) throws Exception {
		return request.param("sign").equals(StandInServer.md5(request.param("user_id") + request.param("game_id") + ORDER_KEY));
	}

	private static synchronized Order create(StandInServer.Request request, String channel) {
		Order order = new Order();
		order.id = "P" + (++next);
		order.uid = request.param("user_id");
		order.gameId = request.param("game_id");
		order.roleId = request.param("role_id");
		order.serverId = request.param(request.params.containsKey("server_id") ? "server_id" : "dev_server_id");
		order.channel = channel;
		order.money = request.param("money");
		orders.put(order.id, order);
		return order;
	}

	/** Pays the order if its user is paid, and records it. */
	private static synchronized boolean pay(Order order) throws Exception {
		if (paidUsers.contains(order.uid)) {
			order.paid = true;
			JSONObject game = GameServerEndpoints.data("games.json").optJSONObject(order.gameId);
			PayRecords.add(order.uid, order.gameId, game == null ? order.gameId : game.optString("name"), order.id,
					order.money, new Date());
		}
		return order.paid;
	}
}
