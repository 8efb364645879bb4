/*
 * Stand-in for the servers behind the slidebar's account tab: the passport's SMS code (printed here, not
 * sent), phone binding and password change against the shared Accounts, the avatar image, the FAQ and
 * the news messages (from stubs/data), and the recharge records (from PayRecords).
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEndpoints {

	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	/** The last SMS code sent to phone, as its owner would read it. */
	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	static void register(StandInServer server) {
		server.route("passport.example", "/apis/phone/send_cellphone_authcode.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String phone = request.param("cellphoneNumber");
				if (!phone.matches("1\\d{10}")) {
					return PassportEndpoints.reply("P00101", "手机号格式不正确");
				}
				String code = String.format("%06d", new Random().nextInt(1000000));
				synchronized (AccountEndpoints.class) {
					smsCodes.put(phone, code);
				}
				StandInServer.show("SMS to " + phone, code);
				return PassportEndpoints.reply("A00000", "验证码已发送");
			}
		});
		server.route("passport.example", "/apis/phone/bind_phone.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account account = Accounts.byUid(request.param("uid"));
				String phone = request.param("cellphoneNumber");
				if (account == null) {
					return PassportEndpoints.reply("P00001", "用户不存在");
				}
				if (!request.param("authCode").equals(smsCode(phone))) {
					return PassportEndpoints.reply("P00107", "验证码错误");
				}
				account.phone = phone;
				return PassportEndpoints.reply("A00000", "绑定成功");
			}
		});
		server.route("passport.example", "/apis/user/reset_passwd.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account account = Accounts.byCookie(request.param("authcookie"));
				if (account == null) {
					return PassportEndpoints.reply("P00001", "登录已失效，请重新登录");
				}
				if (!account.password.equals(request.param("oldpass"))) {
					return PassportEndpoints.reply("P00117", "原密码错误");
				}
				account.password = request.param("newpass");
				account.cookie = UUID.randomUUID().toString().replace("-", "");
				return StandInServer.Reply.json(new JSONObject().put("code", "A00000").put("msg", "修改成功")
						.put("data", new JSONObject().put("authcookie", account.cookie)));
			}
		});
		server.route("passport.example", "/images/face.png", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				return new StandInServer.Reply(200, "image/png", Files.readAllBytes(Paths.get("stubs/data/account_face.png")));
			}
		});
		server.route("games.example", "/api/ginterface/getFaqInfo", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				JSONArray faq = data("account_faq.json");
				return StandInServer.Reply.json(new JSONObject().put("status", faq.length() > 0 ? "1" : "0").put("data", faq));
			}
		});
		server.route("billing.example", "/interface/payRecordQuery", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String uid = request.param("user_id");
				String gameId = request.param("game_id");
				if (!request.param("sign").equals(StandInServer.md5(uid + "SIGN_SALT_PLACEHOLDER" + gameId))) {
					return StandInServer.Reply.json(new JSONObject().put("status", "1").put("msg", "签名错误"));
				}
				List<PayRecords.Record> found = PayRecords.find(uid, gameId, Integer.parseInt(request.param("searchdateflag")) - 1);
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONArray page = new JSONArray();
				int first = (Integer.parseInt(request.param("page")) - 1) * 20;
				for (int i = first; i < found.size() && i < first + 20; i++) {
					PayRecords.Record record = found.get(i);
					page.put(new JSONObject().put("order_id", record.orderId).put("game_name", record.gameName)
							.put("money", record.money).put("pay_time", time.format(record.paidAt)));
				}
				return StandInServer.Reply.json(new JSONObject().put("status", "6").put("msg", page));
			}
		});
		server.route("mobile.gamesite.example", "/api_sidebar/message", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				// Messages of the game and of all games ("0") published after last_updated, which the
				// client keeps from the previous reply.
				String since = request.param("last_updated");
				String last = since;
				JSONArray list = new JSONArray();
				JSONArray messages = data("account_messages.json");
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					String published = message.getString("PUBLISH_TIME");
					String game = message.getString("GAME_ID");
					if ((game.equals("0") || game.equals(request.param("game_id"))) && published.compareTo(since) > 0) {
						list.put(message);
						last = published.compareTo(last) > 0 ? published : last;
					}
				}
				return StandInServer.Reply.json(new JSONObject().put("status", 1).put("last_updated", last).put("list", list));
			}
		});
	}

	private static JSONArray data(String name) throws Exception {
		return new JSONArray(StandInServer.data(name));
	}
}
