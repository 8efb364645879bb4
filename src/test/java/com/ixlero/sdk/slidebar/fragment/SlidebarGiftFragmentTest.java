/*
 * Tests the gift tab and the screens it leads to: listing, filtering, claiming and copying codes,
 * the captcha on the detail screen, binding a phone before a phone gift, gift requests per player,
 * and the empty and failure states. openGiftTab creates an account, logs a new game activity in
 * and calls reopen. reopen taps the menu's 礼包 item and builds the slider from the started intent.
 * game, slider, account and controller are kept in fields that the helpers and later steps read,
 * so reopen must run after openGiftTab. offline points both proxy settings at a closed local port,
 * and every use clears them again in finally.
 */
package com.ixlero.sdk.slidebar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderBindActivity;
import com.ixlero.sdk.slidebar.activity.SlidebarGiftDetailActivity;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;

import org.brironor.MainLooper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.Accounts;
import standin.GiftEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SlidebarGiftFragmentTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private Activity game;
	private Activity slider;
	private Accounts.Account account;
	/**
	 * Kept so a test can pause and resume the slider to make it refresh.
	 */
	private ActivityController<PPSGameSliderActivity> controller;

	@Before
	public void setUp() throws Exception {
		// 其他测试里的绑定会留下这个标记
		DataUtils.BooleanBindSuccessful = false;
	}

	@Test
	public void giftTabListsFiltersClaimsAndCopiesTheCode() {
		ListView list = openGiftTab("10002");
		// Game 10002's list holds four gifts, and row 1 shows as all claimed.
		MainLooper.until(() -> list.getAdapter().getCount() == 4);
		assertSentSafely("mobile.game.example", "/api_sidebar/gamepackslist");
		assertEquals("已领完", button(list, 1).getText().toString());

		// The unclaimed filter leaves three rows. Claiming row 0 shows the success dialog and
		// removes that gift from the filter, leaving two.
		click("slidebar_gift_has_not_get_btn");
		assertEquals(3, list.getAdapter().getCount());
		button(list, 0).performClick();
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSGameGiftGetOkPopDialog);
		assertSentSafely("mobile-api.example", "/api_sidebar/getpacks");
		Dialog ok = ShadowDialog.getLatestDialog();
		String code = ((TextView) ok.findViewById(id("game_getgameok_code_text"))).getText().toString();
		ok.findViewById(id("game_getgameok_copy_btn")).performClick();
		// The copy button puts the dialog's code on the clipboard.
		assertEquals(code, ((ClipboardManager) slider.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		click("slidebar_gift_has_get_btn");
		// The claimed filter then lists the newly claimed gift as its first row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新手礼包", ((TextView) row.findViewById(id("slidebar_gift_item_gift_name"))).getText().toString());

		// 返回游戏后再打开：服务端记着领取的码，列表回到“全部”
		click("slidebar_ppsgame_back_to_game");
		ListView again = reopen();
		MainLooper.until(() -> again.getAdapter().getCount() == 4);
		// Row 0 is the gift claimed above. It now offers 复制 instead of a claim.
		assertEquals("复制", button(again, 0).getText().toString());
		// Tapping row 3 starts the detail screen, and its intent carries the gift's name.
		again.performItemClick(again, 3, 3);
		Intent detail = shadowOf(slider).getNextStartedActivity();
		assertEquals("手机礼包", detail.getStringExtra("name"));
	}

	@Test
	public void detailScreenClaimsWithTheCaptchaAfterAWrongOne() {
		ListView list = openGiftTab("10002");
		MainLooper.until(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(list, 2, 2);
		// The detail intent is built into a running activity by hand, since Robolectric only
		// records it.
		Activity detail = Robolectric.buildActivity(SlidebarGiftDetailActivity.class,
				shadowOf(slider).getNextStartedActivity()).setup().get();
		// imageSession changes whenever a captcha image is fetched, so a change means the image
		// has arrived.
		String session = SlidebarGlobleData.imageSession;
		detail.findViewById(id("slidebar_gift_detail_get")).performClick();
		Dialog captcha = ShadowDialog.getLatestDialog();
		MainLooper.until(() -> !session.equals(SlidebarGlobleData.imageSession));
		String first = SlidebarGlobleData.imageSession;
		((TextView) captcha.findViewById(id("ppsgame_pop_identify_input"))).setText("0");
		// 0 is refused: the error shows and a fresh image is fetched, so the answer must come from
		// the new session.
		captcha.findViewById(id("ppsgame_pop_identify_ok")).performClick();
		TextView error = (TextView) captcha.findViewById(id("ppsgame_pop_identify_error_txt"));
		MainLooper.until(() -> error.getVisibility() == View.VISIBLE && !first.equals(SlidebarGlobleData.imageSession));
		assertEquals("验证码错误", error.getText().toString());

		((TextView) captcha.findViewById(id("ppsgame_pop_identify_input"))).setText(GiftEndpoints.captcha(SlidebarGlobleData.imageSession));
		// GiftEndpoints.captcha gives the answer for the current session.
		captcha.findViewById(id("ppsgame_pop_identify_ok")).performClick();
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSGameGiftGetOkPopDialog);
		// Success closes the captcha and shows the code dialog. The detail screen shows the same
		// code and hides its claim button.
		assertFalse(captcha.isShowing());
		String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(id("game_getgameok_code_text"))).getText().toString();
		assertEquals(code, ((TextView) detail.findViewById(id("slidebar_gift_detail_gift_code"))).getText().toString());
		assertEquals(View.GONE, detail.findViewById(id("slidebar_gift_detail_get")).getVisibility());
		detail.findViewById(id("slidebar_gift_detail_back")).performClick();
		// Pausing and resuming the slider refreshes its list, so row 2 now offers copy.
		controller.pause().resume();
		assertEquals("复制", button(list, 2).getText().toString());
	}

	@Test
	public void phoneGiftBindsFirstThenTheResumedClaimMarksTheClickedRow() {
		ListView list = openGiftTab("10002");
		MainLooper.until(() -> list.getAdapter().getCount() == 4);
		click("slidebar_gift_has_not_get_btn");
		// Row 2 of the unclaimed filter needs a bound phone. It starts the bind screen and shows
		// no dialog yet.
		button(list, 2).performClick();
		Activity bind = Robolectric.buildActivity(PPSGameSliderBindActivity.class,
				shadowOf(slider).getNextStartedActivity()).setup().get();
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) bind.findViewById(id("game_bind_input1_tf"))).setText("13800138000");
		bind.findViewById(id("game_bine_get_code_btn")).performClick();
		// The SMS code is read back from AccountEndpoints once the request has reached it.
		MainLooper.until(() -> AccountEndpoints.smsCode("13800138000") != null);
		((TextView) bind.findViewById(id("game_bind_input2_tf"))).setText(AccountEndpoints.smsCode("13800138000"));
		bind.findViewById(id("game_bind_ok_btn")).performClick();
		MainLooper.until(() -> bind.isFinishing());
		// Resuming after the bind completes the claim that was put off.
		controller.pause().resume();
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSGameGiftGetOkPopDialog);
		assertEquals(2, list.getAdapter().getCount());
		click("slidebar_gift_all_btn");
		// The row tapped in the unclaimed filter is row 3 of the full list. The resumed claim
		// marks that row, and row 2 still offers 领取.
		assertEquals("复制", button(list, 3).getText().toString());
		assertEquals("领取", button(list, 2).getText().toString());
	}

	@Test
	public void anotherLoginInTheSameGameAsksForItsPlayersGiftsAndMarksThem() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Two logins on one activity with different uids. The menu must ask for the newer player's
		// gifts and show the mark for them.
		PPSGameSlidebar.getInstance().initSlideBar(game, "10002", "cookie", "u1", "玩家1", "", false, "", "");
		MainLooper.until(() -> askedForGiftsOf("u1"));

		PPSGameSlidebar.getInstance().initSlideBar(game, "10002", "cookie", "u2", "玩家2", "", false, "", "");
		View mark = game.getWindow().findViewById(100010).findViewWithTag("礼包");
		MainLooper.until(() -> askedForGiftsOf("u2") && mark.getVisibility() == View.VISIBLE);
	}

	/** Whether the menu's last gift list request was for this player. */
	private static boolean askedForGiftsOf(String uid) {
		StandInServer.Request asked = StandInServer.last("mobile.gamesite.example", "/api_sidebar/gamepackslist");
		// last gives the most recent request to that host and path, and null when there has been
		// none.
		return asked != null && uid.equals(asked.param("uid"));
	}

	@Test
	public void emptyListAndLoadErrorShowTheirStatesAndRetry() {
		// Game 10003 has no gifts, so the failure view shows with the empty text.
		openGiftTab("10003");
		MainLooper.until(() -> slider.findViewById(id("sliderbar_gift_load_fail")).getVisibility() == View.VISIBLE);
		assertEquals("暂无礼包", ((TextView) slider.findViewById(id("sliderbar_gift_empty_txt"))).getText().toString());

		// 断网：请求都连不上
		offline(true);
		ListView list;
		try {
			// list is assigned inside try and read after it. If the wait fails, finally still
			// clears the proxies.
			list = openGiftTab("10002");
			MainLooper.until(() -> slider.findViewById(id("sliderbar_gift_load_fail")).getVisibility() == View.VISIBLE);
		} finally {
			offline(false);
		}
		assertEquals("加载失败，点击重试", ((TextView) slider.findViewById(id("sliderbar_gift_empty_txt"))).getText().toString());
		// Tapping the failure text retries, which loads the four gifts.
		click("sliderbar_gift_empty_txt");
		MainLooper.until(() -> list.getAdapter().getCount() == 4);

		// 领到一个后，断网再领另一个：提示领取失败，而不是上次的结果
		button(list, 0).performClick();
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSGameGiftGetOkPopDialog);
		// Giving the account and the User singleton a phone lets row 3 go straight to a claim
		// instead of the bind screen. That claim then fails offline.
		account.phone = "13800138001";
		User.getInstance().phone = account.phone;
		offline(true);
		try {
			button(list, 3).performClick();
			// The toast must report this failure, not the earlier success.
			MainLooper.until(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			offline(false);
		}
	}

	private ListView openGiftTab(String gameId) {
		account = Accounts.create("gift" + System.nanoTime(), "pw123456");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, gameId, account.cookie, account.uid, account.name, "", false, "", "");
		return reopen();
	}

	private ListView reopen() {
		MainLooper.until(() -> game.getWindow().findViewById(100010) != null);
		((View) game.getWindow().findViewById(100010).findViewWithTag("礼包").getParent().getParent()).performClick();
		controller = Robolectric.buildActivity(PPSGameSliderActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		slider = controller.get();
		return (ListView) slider.findViewById(id("ppsgame_slider_gift_listview"));
	}

	/** The last request there came over HTTPS with the cookie in its body, not in its address. */
	private static void assertSentSafely(String host, String path) {
		StandInServer.Request sent = StandInServer.last(host, path);
		// secure tells HTTPS; the method and body show that the cookie went in the form body.
		assertTrue(sent.secure);
		assertEquals("POST", sent.method);
		assertTrue(sent.body.contains("authcookie="));
	}

	/** 断网：HTTP 和 HTTPS 的请求都连不上 */
	private static void offline(boolean off) {
		for (String scheme : new String[] {"http", "https"}) {
			if (off) {
				// Both schemes get loopback port 1 as their proxy, so connections made through the
				// JVM's URL classes fail.
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", "1");
			} else {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
	}

	private void click(String name) {
		slider.findViewById(id(name)).performClick();
	}

	private static Button button(ListView list, int row) {
		// getView with a null convertView inflates a fresh row, so the button shows the adapter's
		// current data.
		return (Button) list.getAdapter().getView(row, null, list).findViewById(id("slidebar_gift_item_gift_btn"));
	}

	private static int id(String name) {
		// Names are resolved against the application, so the same lookup serves activities and
		// dialogs.
		return PPSResourcesUtil.getViewID(RuntimeEnvironment.getApplication(), name);
	}
}
