/*
 * Robolectric tests of the PPS adapter of BDDenaPlatform, run with the game started and, in most
 * tests, logged in through the Game helpers. The natives rule collects native calls as text lines.
 * A listener added to the platform singleton records every callback as type and result and keeps
 * the last map of each type; every test removes it in finally so later tests don't see its calls.
 * The cases cover the statistics for a new role and a zone, the adapter's dialogs and account
 * center, orders and the login request, and the update check and customer care.
 */
package com.baidu.dena.sdk.pps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.dena.base.BDDenaPlatform;
import com.baidu.dena.base.BDDenaTradeInfo;
import com.baidu.dena.listener.BDDenaCallbackListener;
import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.CustomerCareActivity;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.obtarel.denasdklib.denasdklib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brironor.Game;
import org.brironor.GameActivity;
import org.brironor.MainLooper;
import org.brironor.NativeOutput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.StatisticsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class BDDenaPpsPlatformTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Rule
	public NativeOutput natives = new NativeOutput();

	/** The callbacks of BDDenaPlatform, each as "type result". */
	private final List<String> callbacks = new ArrayList<String>();
	/**
	 * Only the last map of each callback type is kept. The order test reads trade_no from the map
	 * of type 5.
	 */
	private final Map<Integer, HashMap<String, Object>> results = new HashMap<Integer, HashMap<String, Object>>();
	private final BDDenaCallbackListener listener = new BDDenaCallbackListener() {
		@Override
		public void onDenaCallbackResult(int type, boolean result, HashMap<String, Object> map) {
			callbacks.add(type + " " + result);
			results.put(type, map);
		}
	};

	@Test
	public void aNewRoleAndTheZoneEnteredReachTheStatistics() throws Exception {
		GameActivity game = Game.start();
		Accounts.Account account = Game.login(game);
		// Only the first call also reports createrole. Each action reaches both the counter and
		// the ad tracker, so every server appears twice.
		GameActivity.SdkNotifyZone("r1", "勇者", "1", "3", "S3,1");
		GameActivity.SdkNotifyZone("r1", "勇者", "2", "4", "S4");
		// Hits arrive asynchronously, so the test waits for all four entergame hits before it
		// compares.
		MainLooper.until(() -> hits(account, "entergame").size() == 4);
		assertEquals("[ppsmobile_s3, ppsmobile_s3]", hits(account, "createrole").toString());
		assertEquals("[ppsmobile_s3, ppsmobile_s3, ppsmobile_s4, ppsmobile_s4]", hits(account, "entergame").toString());
	}

	/** The servers of the account's hits of that action, on the counter and the ad tracker. */
	private static List<String> hits(Accounts.Account account, String action) {
		List<String> servers = new ArrayList<String>();
		// The list is read under its own lock because requests keep adding hits while the test
		// runs.
		synchronized (StatisticsEndpoints.hits) {
			for (Map<String, String> hit : StatisticsEndpoints.hits) {
				if (account.uid.equals(hit.get("userid")) && action.equals(hit.get("action"))) {
					servers.add(hit.get("serverid"));
				}
			}
		}
		// Sorting makes the result independent of which of the two endpoints was reached first.
		servers.sort(null);
		return servers;
	}

	@Test
	public void theAdaptersDialogsShowAndTheAccountCenterShowsTheUserAndTellsWhenLeft() throws Exception {
		GameActivity game = Game.start();
		denasdklib sdk = new denasdklib();
		// The adapter is set up directly here, with the game activity passed twice and a fresh
		// FrameLayout.
		sdk.initSDK(game, game, new FrameLayout(game));
		sdk.showTipDialog();
		// idle runs the work posted to the main looper, which shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在支付", shadowOf(tip).getTitle());
		// take empties the recorded native calls, so the next assertion sees only what the button
		// causes.
		natives.take();
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NativeOutput.lines("nativeResetPayState()"), natives.take());
		// An account switch reported to the adapter shows a dialog asking the user to leave the
		// game and come back.
		sdk.onAccountSwitchOk();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请退出游戏后重新进入。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Accounts.Account account = Game.login(game);
		BDDenaPlatform.getInstance().addListeners(listener);
		try {
			// Function 1 opens the account center. It shows the account name and hides the
			// purchase entry, and leaving it with back fires callback 9 with true.
			BDDenaPlatform.getInstance().invokeFunction(1);
			AccountCenterActivity center = Game.next(game, AccountCenterActivity.class);
			assertEquals("账号：" + account.name, ((TextView) Game.view(center, "ppsgame_account_name")).getText());
			assertEquals(View.GONE, Game.view(center, "ppsgame_account_purchase").getVisibility());
			center.onBackPressed();
			MainLooper.until(() -> callbacks.contains("9 true"));
		} finally {
			// Removing the listener in finally keeps a failed assertion from leaving it on the
			// singleton for later tests.
			BDDenaPlatform.getInstance().removeListeners(listener);
		}
	}

	@Test
	public void ordersAndTheLoginRequestGoToTheGameServerForTheUser() throws Exception {
		GameActivity game = Game.start();
		Accounts.Account account = Game.login(game);
		BDDenaPlatform platform = BDDenaPlatform.getInstance();
		platform.addListeners(listener);
		try {
			assertEquals("pps", platform.platform());
			// Order creation reports through callback 5, whose map carries trade_no. The commit of
			// that order reports through callback 6 and toasts its id.
			platform.requestOrderGuid("gem", account.uid, null);
			MainLooper.until(() -> callbacks.contains("5 true"));
			BDDenaTradeInfo trade = new BDDenaTradeInfo();
			trade.setOrderId((String) results.get(5).get("trade_no"));
			platform.commitOrder(trade, null);
			MainLooper.until(() -> callbacks.contains("6 true"));
			assertEquals("提交定单成功！" + trade.getOrderId(), ShadowToast.getTextOfLatestToast());
			// Clears the recorded native calls, so until below can only match output from the
			// login request.
			natives.take();
			// A login request with the current session id ends with callback 2 and a
			// nativeLoginComplete carrying the user's uid, that session id and the name.
			platform.loginRequest(platform.sessionId());
			MainLooper.until(() -> callbacks.contains("2 true"));
			natives.until("nativeLoginComplete(" + account.uid + ", " + platform.sessionId() + ", " + account.name);
		} finally {
			platform.removeListeners(listener);
		}
	}

	@Test
	public void theUpdateCheckOffersANewerVersionOnlyAndTheCustomerCarePageOpens() throws Exception {
		GameActivity game = Game.start();
		final List<Integer> heard = new ArrayList<Integer>();
		// The listener receives 0 when no newer version exists and 1 when one is offered.
		UpdateAppCallBackListener<Integer> update = (task, data) -> heard.add(data);
		PPSPlatform.updateAppVersion(game, update);
		MainLooper.until(() -> heard.size() == 1);
		assertEquals(0, (int) heard.get(0));
		String gameId = PPSUserManager.GAME_ID;
		// GAME_ID is static and shared, so it is restored in finally. Under 10003 the check offers
		// version 1.1, as the asserts below show.
		PPSUserManager.GAME_ID = "10003";
		try {
			PPSPlatform.updateAppVersion(game, update);
			MainLooper.until(() -> heard.size() == 2);
		} finally {
			PPSUserManager.GAME_ID = gameId;
		}
		assertEquals(1, (int) heard.get(1));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否下载？", shadowOf(offer).getMessage());
		// Accepting the offer starts an activity whose data is the APK's URL.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://mobile.game.example/app/game-1.1.apk", shadowOf(game).getNextStartedActivity().getDataString());

		// The card view's order-error link opens customer care. Its WebView, the only child of the
		// content view, loads kServiceURL.
		Game.view(new PPSGameCardPaymentView(game, null), "ppsgame_card_order_error").performClick();
		CustomerCareActivity care = Game.next(game, CustomerCareActivity.class);
		WebView page = (WebView) ((FrameLayout) care.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PPSGameApi.kServiceURL, shadowOf(page).getLastLoadedUrl());
	}
}
