/*
 * Stand-in for the slidebar's own server: each game's floating menu and forum id, the forum page, the
 * customer-service chat page (a third party's in the program) and the crash-log upload. Menus and
 * forums are in stubs/data/slidebar_menu.json; uploaded crash logs are kept in memory for the run.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuEndpoints {

	static final String HOST = "mobile.gamesite.example";

	/** The crash logs uploaded in this run. */
	public static final List<String> crashLogs = Collections.synchronizedList(new ArrayList<String>());

	static void register(StandInServer server) throws Exception {
		JSONObject data = new JSONObject(StandInServer.data("slidebar_menu.json"));
		final JSONObject menus = data.getJSONObject("menus");
		final JSONObject forums = data.getJSONObject("forums");
		server.route(HOST, "/api_sidebar/menu", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				JSONArray names = menus.optJSONArray(request.param("game_id"));
				if (names == null) {
					names = menus.getJSONArray("default");
				}
				JSONArray list = new JSONArray();
				for (int i = 0; i < names.length(); i++) {
					list.put(new JSONObject().put("ID", String.valueOf(i + 1)).put("ICON_NAME", names.getString(i))
							.put("ICON_URL", "").put("JUMP_URL", "").put("APK_NAME", "").put("USAGE", 1)
							.put("ACT_NAME", ""));
				}
				return StandInServer.Reply.json(new JSONObject().put("list", list));
			}
		});
		server.route("sidebar-api.example", "/api_sidebar/getgamefid", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String fid = forums.optString(request.param("game_id"));
				if (fid.length() == 0) {
					return StandInServer.Reply.text(404, "text/plain", "no forum");
				}
				return StandInServer.Reply.json(new JSONObject().put("fid", fid));
			}
		});
		server.route(HOST, "/bbs/forum.php", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String fid = request.param("fid");
				for (Iterator<String> games = forums.keys(); games.hasNext(); ) {
					if (forums.getString(games.next()).equals(fid)) {
						return StandInServer.Reply.text(200, "text/html", "<html><body><h1>论坛 " + fid + "</h1></body></html>");
					}
				}
				return StandInServer.Reply.text(404, "text/html", "<html><body>没有这个论坛</body></html>");
			}
		});
		StandInServer.Endpoint chat = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) {
				// The chat host's real page is a live customer-service chat; this one is a fixed
				// page with a heading that takes no messages.
				return StandInServer.Reply.text(200, "text/html", "<html><body><h1>在线客服</h1></body></html>");
			}
		};
		// the slidebar's chat page and the channel SDK's (CustomerCareActivity)
		server.route("m.53kf.com", "/KF_ACCOUNT_ID/54/1", chat);
		server.route("m.53kf.com", "/YOUR_ACCOUNT_ID/54/1", chat);
		server.route(HOST, "/api_sidebar/crashlog", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				if (!request.method.equals("POST") || request.param("log").length() == 0) {
					return StandInServer.Reply.text(400, "text/plain", "no log");
				}
				crashLogs.add(request.param("log"));
				return StandInServer.Reply.json(new JSONObject().put("status", 1));
			}
		});
	}
}
