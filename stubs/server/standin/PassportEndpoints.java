/*
 * Stand-in for the channel SDK's passport (the host the code names): registration, login, the
 * user's info, logout, guest accounts (one per device) and a guest becoming a full account, on the
 * shared accounts. Replies are JSON with "code" ("A00000" for success), "msg" and "data". Logout
 * keeps the auth cookie valid, as the SDK logs the last account in again with it.
 */
package standin;

import org.json.JSONObject;

class PassportEndpoints {

	static final String HOST = "passport.iqiyi.com";

	static void register(StandInServer server) {
		server.route(HOST, "/apis/user/register.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String name = request.param("user_name");
				if (name.length() == 0 || request.param("passwd").length() == 0) {
					return reply("P00101", "用户名和密码不能为空");
				}
				synchronized (Accounts.class) {
					if (Accounts.byName(name) != null) {
						return reply("P00102", "用户名已存在");
					}
					return cookie(Accounts.create(name, request.param("passwd")));
				}
			}
		});
		server.route(HOST, "/apis/user/login.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account account = Accounts.byName(request.param("user_name"));
				if (account == null || account.guest || !account.password.equals(request.param("passwd"))) {
					return reply("P00117", "用户名或密码错误");
				}
				return cookie(account);
			}
		});
		server.route(HOST, "/apis/user/info.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account account = Accounts.byCookie(request.param("authcookie"));
				if (account == null) {
					return reply("P00001", "登录已失效");
				}
				return ok(new JSONObject().put("uid", account.uid).put("user_name", account.name)
						.put("nickname", account.nickName).put("phone", account.phone).put("email", account.email)
						.put("icon", "https://passport.example/images/face.png"));
			}
		});
		server.route(HOST, "/apis/user/logout.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				return Accounts.byCookie(request.param("authcookie")) == null ? reply("P00001", "登录已失效") : ok(null);
			}
		});
		server.route(HOST, "/apis/subaccount/generate_macid.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String macId = "guest-" + request.param("device_id");
				synchronized (Accounts.class) {
					if (Accounts.byName(macId) == null) {
						Accounts.Account guest = Accounts.create(macId, "");
						guest.guest = true;
						guest.nickName = "游客" + guest.uid;
					}
				}
				return ok(new JSONObject().put("macid", macId));
			}
		});
		server.route(HOST, "/apis/subaccount/login.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				Accounts.Account guest = Accounts.byName(request.param("macid"));
				return guest == null || !guest.guest ? reply("P00118", "游客账号不存在") : cookie(guest);
			}
		});
		server.route(HOST, "/apis/subaccount/set_email_password.action", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String email = request.param("email");
				synchronized (Accounts.class) {
					Accounts.Account guest = Accounts.byCookie(request.param("authcookie"));
					if (guest == null || !guest.guest) {
						return reply("P00001", "登录已失效");
					} else if (email.length() == 0 || request.param("passwd").length() == 0) {
						return reply("P00101", "用户名和密码不能为空");
					} else if (Accounts.byName(email) != null) {
						return reply("P00102", "用户名已存在");
					}
					guest.guest = false;
					guest.name = email;
					guest.email = email;
					guest.password = request.param("passwd");
				}
				return ok(null);
			}
		});
	}

	static StandInServer.Reply ok(JSONObject data) throws Exception {
		return StandInServer.Reply.json(new JSONObject().put("code", "A00000").put("msg", "").put("data", data));
	}

	/** A passport reply with its code and message and no data. */
	static StandInServer.Reply reply(String code, String msg) throws Exception {
		return StandInServer.Reply.json(new JSONObject().put("code", code).put("msg", msg));
	}

	private static StandInServer.Reply cookie(Accounts.Account account) throws Exception {
		return ok(new JSONObject().put("authcookie", account.cookie));
	}
}
