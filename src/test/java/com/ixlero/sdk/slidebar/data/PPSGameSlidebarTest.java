/*
 * Tests the floating menu that PPSGameSlidebar adds to a game activity at login. It covers the
 * items shown before and after the server's menu arrives, the gift mark, dragging and snapping,
 * the fade after idle, and the crash and load-failure reports sent at the next start. setUp starts
 * the StandInServer and routes the gift list to a reply with one unclaimed card, keeping the
 * previous handler so tearDown can put it back. login builds a bare activity and calls
 * initSlideBar. The helpers find the menu by its window view id, read a drawable's resource id,
 * dispatch touches and collect item labels.
 */
package com.ixlero.sdk.slidebar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.brironor.Game.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivityTest;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brironor.MainLooper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MenuEndpoints;
import standin.StandInServer;
import standin.StatisticsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSlidebarTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private static final String HOST = "mobile.gamesite.example";
	private static final String GIFTS = "/api_sidebar/gamepackslist";

	private StandInServer server;
	/**
	 * The handler that was routed for the gift list before setUp replaced it.
	 */
	private StandInServer.Endpoint gifts;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// The gift screens' list, here with one gift left unclaimed.
		gifts = server.route(HOST, GIFTS, request -> StandInServer.Reply.json(new JSONObject(
				"{\"game_name\":\"g\",\"CARD_LIST\":[{\"CARD_ID\":\"1\",\"FLAG\":\"0\",\"REMAIN_NUM\":\"3\"}]}")));
		// isShowGiftIcon is static and outlives a test, so it is reset here before tests wait for
		// it to turn true.
		PPSGameappManager.isShowGiftIcon = false;
	}

	@After
	public void tearDown() {
		// Puts back the handler that route returned in setUp, so later tests get the gift list as
		// it was.
		server.route(HOST, GIFTS, gifts);
	}

	private static Activity login(String gameId) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, gameId, "cookie", "u" + System.nanoTime(), "玩家", "", false,
				"", "");
		return game;
	}

	private static PPSGameLineMenu menu(Activity game) {
		return (PPSGameLineMenu) game.getWindow().findViewById(100010);
	}

	private static int background(View view) {
		// Backgrounds are compared by the resource id the shadow recorded they were created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// The main looper is advanced 20 ms after each event, so posted work runs before the next
		// touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static String names(Activity game) {
		List<String> names = new ArrayList<String>();
		collect(menu(game).menuItemView, PPSResourcesUtil.getViewID(game, "ppsgame_item_name"), names);
		return names.toString();
	}

	/**
	 * Depth-first walk. A view with the id is read as a TextView and its children are not
	 * searched; any other group is searched in child order, so labels come out in layout order.
	 */
	private static void collect(View view, int id, List<String> names) {
		if (view.getId() == id) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, names);
			}
		}
	}

	@Test
	public void afterLoginTheMenuTakesTheServersItemsShowsTheGiftMarkDragsSnapsOpensAndHidesItself() {
		Activity game = login("10010");
		PPSGameLineMenu menu = menu(game);
		// Right after login the default four items show. The server's menu for 10010 has three
		// items in another order, without 账户.
		assertEquals("[论坛, 礼包, 账户, 客服]", names(game));
		MainLooper.until(() -> names(game).equals("[礼包, 客服, 论坛]") && PPSGameappManager.isShowGiftIcon);
		// secure tells that the menu request came over HTTPS.
		assertTrue(StandInServer.last(HOST, "/api_sidebar/menu").secure);
		View icon = view(game, "ppsgame_menu_controller_icon");
		// Once isShowGiftIcon is true, the controller icon uses the new-mark drawable.
		assertEquals(PPSResourcesUtil.getDrawableId(game, "sliderbar_menu_icon_new"), background(icon));

		View controller = view(game, "ppsgame_menu_controller");
		controller.performClick();
		assertTrue(menu.getIsExpended());
		assertEquals(View.VISIBLE, menu.findViewWithTag("礼包").getVisibility());
		controller.performClick();
		// The menu reports collapsed only after its fade ends, so the animation is driven to its
		// end time first.
		menu.menuItemView.getAnimation().getTransformation(Long.MAX_VALUE, new Transformation()); // the fade's end
		assertFalse(menu.getIsExpended());

		touch(controller, MotionEvent.ACTION_DOWN, 10, 10);
		touch(controller, MotionEvent.ACTION_MOVE, 200, 110);
		touch(controller, MotionEvent.ACTION_UP, 200, 110);
		// The controller was dropped at x 200 but snaps to the right edge. A drag doesn't count as
		// a click, so the menu stays closed.
		assertEquals(menu.getWidth() - icon.getWidth(), controller.getLeft());
		assertEquals(130, controller.getTop());
		assertFalse(menu.getIsExpended());
		// After just over three seconds idle, the icon is gone and the hide stub shows against the
		// same edge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		View stub = view(game, "ppsgame_menu_controller_hide_bg");
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(PPSResourcesUtil.getDrawableId(game, "sliderbar_hide_1"), background(stub));
		assertEquals(menu.getWidth() - stub.getWidth(), controller.getLeft());
	}

	@Test
	public void theNextStartShowsTheSavedMenuAtOnce() {
		Activity game = login("10010");
		MainLooper.until(() -> names(game).equals("[礼包, 客服, 论坛]"));
		// The second login asserts without waiting: the menu saved from the first login shows at
		// once.
		assertEquals("[礼包, 客服, 论坛]", names(login("10010")));
	}

	@Test
	public void theGiftMarkFollowsTheGiftScreensNotice() {
		Activity game = login("10002");
		MainLooper.until(() -> PPSGameappManager.isShowGiftIcon);
		View mark = menu(game).findViewWithTag("礼包");
		// noticeIfHasGift drives the 礼包 mark directly: false hides it, true shows it again.
		PPSGameappManager.noticeIfHasGift(game, false);
		MainLooper.until(() -> mark.getVisibility() == View.GONE);
		PPSGameappManager.noticeIfHasGift(game, true);
		MainLooper.until(() -> mark.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCrashAndAFailedLoadAreSentAtTheNextStartAndTapsAreCounted() throws Exception {
		PPSGameSliderActivity slider = PPSGameSliderActivityTest.open("10002", PPSGameSliderActivityTest.DEFAULT, "客服");
		final String uid = User.getInstance().uid;
		WebView web = slider.findViewById(PPSResourcesUtil.getViewID(slider, "ppsgame_slider_custom_webview"));
		final String chat = "http://m.53kf.com/KF_ACCOUNT_ID/54/1";
		// Error -2 on the support chat page makes the web client record that address as a failed
		// load in SlidebarDB.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_RESET", chat);
		assertTrue(SlidebarDB.getInstance(slider).getFailInfo().contains(chat));
		// 库在应用自己的目录里，再取实例也不另开一个
		Field db = SlidebarDB.class.getDeclaredField("db");
		Field context = SlidebarDB.class.getDeclaredField("context");
		db.setAccessible(true);
		context.setAccessible(true);
		// db and context are static fields read through reflection. The open database must sit at
		// the app's database path for slidebarDB_3, and a second getInstance must keep the same
		// SQLiteDatabase object.
		SQLiteDatabase open = (SQLiteDatabase) db.get(null);
		assertEquals(((Context) context.get(null)).getDatabasePath("slidebarDB_3").getPath(), open.getPath());
		SlidebarDB.getInstance(slider);
		assertSame(open, db.get(null));
		final String crash = "crash of " + uid;
		// The exception is uncaught on its own thread. After join, the test expects the crash log
		// at crashFileName to be non-empty.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(crash);
		});
		thread.start();
		thread.join();
		final File log = new File(SlidebarGlobleData.crashFileName);
		assertTrue(log.length() > 0);

		final Activity game = login("10002");
		// At the next login the crash log file is deleted, the failed load is removed from the
		// database, and the crash text reaches the crash-log endpoint.
		MainLooper.until(() -> !log.exists() && !SlidebarDB.getInstance(game).getFailInfo().contains(chat)
				&& MenuEndpoints.crashLogs.toString().contains(crash));
		// Waits for a statistics hit from this player with position "4", which is counted when the
		// slider is opened on 客服.
		MainLooper.until(() -> {
			for (Map<String, String> hit : StatisticsEndpoints.hits) {
				if (uid.equals(hit.get("userid")) && "4".equals(hit.get("position"))) {
					return true;
				}
			}
			return false;
		});
	}
}
