/*
 * Stand-in for the game's servers that the channel SDK asks: the login check (a signed session for
 * a passport user), the mainland and Taiwan payment channel lists (stubs/data/paytype.json, for a
 * request signed with the SDK's key), the exit guide and the newest app version of each game
 * (stubs/data/games.json), and the guide's picture.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

class GameServerEndpoints {

	static final String KEY = "YOUR_PAYMENT_KEY";

	static void register(StandInServer server) {
		StandInServer.Endpoint loginKey = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account account = Accounts.byCookie(request.param("authcookie"));
				if (account == null || !account.uid.equals(request.param("user_id"))) {
					return PassportEndpoints.reply("A00001", "登录校验失败");
				}
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				return PassportEndpoints.ok(new JSONObject().put("timestamp", time)
						.put("sign", StandInServer.md5(account.uid + request.param("game_id") + time + KEY)));
			}
		};
		for (String host : new String[] {"pay.game.example", "test.pay.game.example"}) {
			server.route(host, "/interface/pay/loginkey", loginKey);
			server.route(host, "/interface/pay/paytype", paytype("mainland"));
		}
		for (String host : new String[] {"pay.twgame.example", "test.pay.twgame.example"}) {
			server.route(host, "/mobile/api/loginkey", loginKey);
			server.route(host, "/mobile/api/paytype", paytype("taiwan"));
		}
		server.route("mobile.game.example", "/app/quit_guide", game("quit_guide"));
		server.route("mobile.game.example", "/app/version", game("version"));
		server.route("mobile.game.example", "/app/guide.png", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				return new StandInServer.Reply(200, "image/png", Files.readAllBytes(Paths.get("stubs/data/guide.png")));
			}
		});
	}

	private static StandInServer.Endpoint paytype(final String region) {
		return new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				if (!request.param("sign").equals(StandInServer.md5(request.param("game_id") + KEY))) {
					return StandInServer.Reply.json(403, new JSONObject().put("msg", "sign error"));
				}
				return StandInServer.Reply.json(data("paytype.json").getJSONObject(region));
			}
		};
	}

	/** The game's entry of that name with status 1, or status 0 for a game that has none. */
	private static StandInServer.Endpoint game(final String name) {
		return new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String gameId = request.param("game_id");
				JSONObject game = data("games.json").optJSONObject(gameId);
				JSONObject entry = game == null ? null : game.optJSONObject(name);
				if (entry == null) {
					return StandInServer.Reply.json(new JSONObject().put("status", 0));
				}
				return StandInServer.Reply.json(entry.put("status", 1).put("game_id", gameId));
			}
		};
	}

	static JSONObject data(String file) throws Exception {
		return new JSONObject(StandInServer.data(file));
	}
}
