/*
 * Stand-in for the slidebar's gift server: a game's gift list with the user's own claims, the claim
 * (a fresh code each time, one fewer left; a bound phone or a captcha when the gift asks for one) and
 * the captcha image with its session. The gifts come from stubs/data/gifts.json; claims, counts and
 * captcha sessions live in memory for the run.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftEndpoints {

	private static JSONObject games;
	/** uid/CARD_ID -> the code that user got */
	private static final Map<String, String> codes = new HashMap<String, String>();
	/** s_id -> captcha text */
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Random random = new Random();

	static void register(StandInServer server) throws Exception {
		games = new JSONObject(StandInServer.data("gifts.json"));
		StandInServer.Endpoint list = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				return StandInServer.Reply.json(list(request.param("game_id"), Accounts.byCookie(request.param("authcookie"))));
			}
		};
		server.route("mobile.gamesite.example", "/api_sidebar/gamepackslist", list);
		server.route("mobile.game.example", "/api_sidebar/gamepackslist", list);
		StandInServer.Endpoint claim = new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String msg = claim(request);
				return StandInServer.Reply.json(msg.startsWith("code:")
						? new JSONObject().put("status", 1).put("code", msg.substring(5)).put("msg", "领取成功")
						: new JSONObject().put("status", 0).put("msg", msg));
			}
		};
		server.route("mobile-api.example", "/api_sidebar/getpacks", claim);
		server.route("mobile.game.vendor.example", "/api_sidebar/getpacks", claim);
		server.route("mobile.gamesite.example", "/api_sidebar/captcha", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
				String text = String.valueOf(1000 + random.nextInt(9000));
				String sId = UUID.randomUUID().toString();
				synchronized (GiftEndpoints.class) {
					captchas.put(sId, text);
				}
				// A captcha service shows only the image; here the answer is also printed, so it
				// can be read without the picture.
				StandInServer.show("captcha " + sId, text);
				BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 100, 40);
				g.setColor(Color.BLACK);
				g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
				g.drawString(text, 16, 30);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return StandInServer.Reply.json(new JSONObject().put("s_id", sId)
						.put("img", Base64.getEncoder().encodeToString(png.toByteArray())));
			}
		});
	}

	/** The text of a captcha session, as the user reads it off the image. */
	public static synchronized String captcha(String sId) {
		return captchas.get(sId);
	}

	private static synchronized JSONObject list(String gameId, Accounts.Account account) throws Exception {
		JSONObject game = games.optJSONObject(gameId);
		JSONArray cards = new JSONArray();
		for (int i = 0; game != null && i < game.getJSONArray("CARD_LIST").length(); i++) {
			JSONObject card = new JSONObject(game.getJSONArray("CARD_LIST").getJSONObject(i).toString());
			String code = account == null ? null : codes.get(account.uid + "/" + card.getString("CARD_ID"));
			cards.put(card.put("FLAG", code == null ? "0" : "1").put("CARD_NUMBER", code == null ? "" : code));
		}
		return new JSONObject().put("game_name", game == null ? "" : game.getString("game_name")).put("CARD_LIST", cards);
	}

	/** Claims a gift: "code:" and the code, or the reason it is refused. */
	private static synchronized String claim(StandInServer.Request request) throws Exception {
		Accounts.Account account = Accounts.byCookie(request.param("authcookie"));
		if (account == null || !account.uid.equals(request.param("user_id"))) {
			return "请先登录";
		}
		JSONObject game = games.optJSONObject(request.param("game_id"));
		JSONObject card = null;
		for (int i = 0; game != null && i < game.getJSONArray("CARD_LIST").length(); i++) {
			if (game.getJSONArray("CARD_LIST").getJSONObject(i).getString("CARD_ID").equals(request.param("card_id"))) {
				card = game.getJSONArray("CARD_LIST").getJSONObject(i);
			}
		}
		String key = account.uid + "/" + request.param("card_id");
		if (card == null) {
			return "礼包不存在";
		} else if (codes.containsKey(key)) {
			return "您已领取过该礼包";
		} else if (card.getInt("REMAIN_NUM") <= 0) {
			return "礼包已领完";
		} else if (card.getString("IS_MOBILE_MSG").equals("1") && account.phone.length() == 0) {
			return "请先绑定手机";
		} else if (card.getString("SHOW_CAPTCHA").equals("1")
				&& !request.param("captcha").equalsIgnoreCase(captchas.remove(request.param("s_id")))) {
			return "验证码错误";
		}
		String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
		codes.put(key, code);
		card.put("REMAIN_NUM", String.valueOf(card.getInt("REMAIN_NUM") - 1));
		return "code:" + code;
	}
}
