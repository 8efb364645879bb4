/*
 * Robolectric tests of purchases, from GameActivity.onPurchase through the charge centers to the
 * order server and back to the game. start adds a listener that records each callback as type,
 * result and native_error. tearDown removes it and puts back the static country, billing and paid
 * switches, so no test leaks its settings into the next. Helpers open a charge center on a chosen
 * channel, pay with a mobile card, commit card or Taiwan views directly, and wait for a dialog's
 * message. The cases cover mainland card, UnionPay and web channels, Taiwan's MyCard and web,
 * Google Play, input checks, and refused or failed requests.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.baidu.dena.base.BDDenaPlatform;
import com.baidu.dena.listener.BDDenaCallbackListener;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.ixlero.sdk.widget.PPSGameTWPayment;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brironor.Game;
import org.brironor.GameActivity;
import org.brironor.MainLooper;
import org.brironor.NativeOutput;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.PaymentEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Rule
	public NativeOutput natives = new NativeOutput();

	/** The game's callbacks, each as "type result native_error". */
	private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A null map gives only type and result, such as "13 true". Otherwise native_error is
	 * appended, as in "4 false 3".
	 */
	private final BDDenaCallbackListener listener = (type, result, map) -> callbacks
			.add(type + " " + result + (map == null ? "" : " " + map.get("native_error")));

	private GameActivity start() throws Exception {
		GameActivity game = Game.start();
		BDDenaPlatform.getInstance().addListeners(listener);
		return game;
	}

	@After
	public void tearDown() {
		// An @After method runs even after a failure, so the next test always starts with the
		// mainland country, billing off and nothing paid.
		BDDenaPlatform.getInstance().removeListeners(listener);
		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		PPSPlatform.setGoogleBilling(false);
		InAppBillingService.setPaid(false);
	}

	@Test
	public void aPurchaseOpensTheChargeCenterWithTheServersChannelsForTheAmountAndTheZoneReported() throws Exception {
		GameActivity game = start();
		Game.login(game);
		// The zone report sets ROLE_ID to r7 and SERVER_ID to ppsmobile_s7, as asserted below.
		GameActivity.SdkNotifyZone("r7", "勇者", "1", "7", "S7");
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "order-7");
		ChargeCenterActivity center = Game.next(game, ChargeCenterActivity.class);
		// The intent carries the game's amount as money and the game's order id as
		// customParameter.
		assertEquals(6, center.getIntent().getIntExtra("money", 0));
		assertEquals("order-7", center.getIntent().getStringExtra("customParameter"));
		assertEquals("r7 ppsmobile_s7", PPSUserManager.ROLE_ID + " " + PPSUserManager.SERVER_ID);
		AdapterView<?> channels = (AdapterView<?>) Game.view(center, "ppsgame_charge_qudao");
		// The channel list holds the server's three channels in its order. The amount field can't
		// be edited because the game fixed the amount.
		assertEquals(3, channels.getCount());
		assertEquals("手机充值卡 银联支付 支付宝", channels.getItemAtPosition(0) + " " + channels.getItemAtPosition(1) + " "
				+ channels.getItemAtPosition(2));
		assertFalse(Game.view(center, "ppsgame_charge_money").isEnabled());
	}

	@Test
	public void aCardPaymentSendsTheOrderShowsItUnpaidAndOncePaidTellsTheGame() throws Exception {
		GameActivity game = start();
		Accounts.Account account = Game.login(game);
		GameActivity.SdkNotifyZone("r2", "勇者", "1", "2", "S2");
		// An amount of 0 leaves the choice to the user: the card view shows its amount picker,
		// which starts at 30.
		GameActivity.onPurchase(0, 0, 1, "gem", "宝石", "", "card-" + account.uid);
		ChargeCenterActivity center = channel(game, ChargeCenterActivity.class, 0);
		Spinner amounts = (Spinner) Game.view(center, "ppsgame_payment_card_money");
		assertEquals(View.VISIBLE, Game.view(center, "ppsgame_card_order_xuanzejine").getVisibility());
		assertEquals("30", amounts.getSelectedItem());
		// Picking position 2 makes the amount 50, which the order records with channel 12 and the
		// reported role and server.
		amounts.getOnItemSelectedListener().onItemSelected(amounts, null, 2, 2);
		payByCard(center);
		// The order id is the second space-separated word of the unpaid message.
		String unpaid = message(" 未支付");
		PaymentEndpoints.Order order = PaymentEndpoints.order(unpaid.split(" ")[1]);
		assertEquals(account.uid + " 12 50 r2 ppsmobile_s2 false",
				order.uid + " " + order.channel + " " + order.money + " " + order.roleId + " " + order.serverId + " " + order.paid);

		// Once PaymentEndpoints treats the user's orders as paid, the same commit shows success.
		// The game hears nothing until the dialog's OK, which sends nativeOnPayResult with result
		// 3, closes the center and fires callback 13.
		PaymentEndpoints.setPaid(account.uid);
		payByCard(center);
		message("支付成功");
		// take both checks and clears the native output, so until below matches only what OK
		// causes.
		assertFalse(natives.take().toString().contains("nativeOnPayResult"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		natives.until("nativeOnPayResult(card-" + account.uid + ", gem, 3, , )");
		assertTrue(center.isFinishing());
		MainLooper.until(() -> callbacks.contains("13 true"));
	}

	@Test
	public void unionPayGetsTheGatewaysOrderAndItsCancelReachesTheGamesLog() throws Exception {
		GameActivity game = start();
		Accounts.Account account = Game.login(game);
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "up-" + account.uid);
		ChargeCenterActivity center = channel(game, ChargeCenterActivity.class, 1);
		// The UnionPay plugin receives the gateway's order as tn. The order is on channel 21 for
		// the full 6.
		PayActivity plugin = Game.next(center, PayActivity.class);
		PaymentEndpoints.Order order = PaymentEndpoints.order(plugin.getIntent().getStringExtra("tn"));
		assertEquals(account.uid + " 21 6", order.uid + " " + order.channel + " " + order.money);
		// Hands the plugin's result back to the center as Android would. It ends in callback 4
		// with false and native_error 3, plus a log line under the denasdklib tag; the order stays
		// unpaid, the center stays open and native code hears nothing.
		shadowOf(center).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		MainLooper.until(() -> callbacks.contains("4 false 3"));
		assertFalse(center.isFinishing() || order.paid);
		assertTrue(ShadowLog.getLogsForTag("denasdklib").stream().anyMatch(log -> log.msg.contains("native_error:3")));
		assertFalse(natives.take().toString().contains("nativeOnPayResult"));
	}

	@Test
	public void aWebChannelLoadsTheOrderPageAndReturnsToTheChargeCenter() throws Exception {
		GameActivity game = start();
		Accounts.Account account = Game.login(game);
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "web-" + account.uid);
		ChargeCenterActivity center = channel(game, ChargeCenterActivity.class, 2);
		PPSGamePaymentWebActivity web = Game.next(center, PPSGamePaymentWebActivity.class);
		// The web activity's WebView is the only child of its content view.
		String url = shadowOf((WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		// The gateway URL names channel 31, the amount, the user and, as return_dev_info, the
		// game's order id.
		assertTrue(url, url.startsWith("http://pay.game.example/interface/pay/gateway?") && url.contains("qudao_id=31")
				&& url.contains("money=6&") && url.contains("user_id=" + account.uid) && url.contains("return_dev_info=web-"));
		// Back finishes the web page with RESULT_OK and leaves the charge center open.
		web.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
		assertFalse(center.isFinishing());
	}

	@Test
	public void inTaiwanMyCardIsChargedTheMappedAmountOfTheOrderAndOtherChannelsPayOnTheWeb() throws Exception {
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		GameActivity game = start();
		Accounts.Account account = Game.login(game);
		GameActivity.onPurchase(150, 150, 1, "gem", "鑽石", "", "tw-" + account.uid);
		ChargeCenterTWActivity center = channel(game, ChargeCenterTWActivity.class, 0);
		// MyCard shows the order's 150 mapped to 160 points, and the order is created for 160 on
		// channel 42.
		assertEquals("160點", ((TextView) Game.view(center, "tw_order_money")).getText());
		Game.view(center, "tw_order_commit").performClick();
		String line = natives.until("MyCard: ");
		// Splitting on space and comma puts the order id at index 1. "MyCard: id, 160 鑽石, unpaid"
		// gives id.
		PaymentEndpoints.Order order = PaymentEndpoints.order(line.split("[ ,]")[1]);
		assertEquals("MyCard: " + order.id + ", 160 鑽石, unpaid", line);
		assertEquals(account.uid + " 42 160", order.uid + " " + order.channel + " " + order.money);
		// The commit alone closes the center and tells the game through callback 13.
		assertTrue(center.isFinishing());
		MainLooper.until(() -> callbacks.contains("13 true"));

		// With amount 0 the parent channel's children appear in a spinner. The first still shows
		// 160 points; picking the second shows 150元 and pays on the web with GASH on channel 43.
		GameActivity.onPurchase(0, 0, 1, "gem", "鑽石", "", "tw-" + account.uid);
		center = channel(game, ChargeCenterTWActivity.class, 0);
		Spinner children = (Spinner) Game.view(center, "payment_spinner");
		assertEquals("160點", ((TextView) Game.view(center, "tw_order_money")).getText());
		children.getOnItemSelectedListener().onItemSelected(children, null, 1, 1);
		assertEquals("150元", ((TextView) Game.view(center, "tw_order_money")).getText());
		Game.view(center, "tw_order_commit").performClick();
		String url = Game.next(center, PPSGamePaymentWebActivity.class).getIntent().getStringExtra("loadUrl");
		assertTrue(url, url.startsWith("http://pay.twgame.example/mobile/api/pay?") && url.contains("qudao_id=43")
				&& url.contains("money=150&") && url.contains("pay_type=GASH"));
	}

	@Test
	public void googlePlaysCancelledPurchaseFailsAndAnUnsignedPaidOneIsRefused() throws Exception {
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		PPSPlatform.setGoogleBilling(true);
		// Robolectric routes this bind intent to InAppBillingService, so the SDK's binding to Play
		// reaches it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
		GameActivity game = start();
		Accounts.Account account = Game.login(game);
		// The test waits until the SDK has bound the service before buying.
		MainLooper.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
		PPSPlatformListener heard = new PPSPlatformListener() {
			@Override
			public void paymentResult(int nativeCode) {
				results.add(nativeCode);
			}

			@Override
			public void leavePlatform() {
				results.add(0);
			}
		};
		assertEquals(10, PPSPlatform.getInstance().googlePlay(game, "gem", 150, "1", "ppsmobile_s1", "gp", heard));
		Intent buy = buy(game);
		// A cancelled purchase reports payment code 3 and then leavePlatform, recorded as 0, with
		// a toast. The order created for it stays unpaid.
		MainLooper.until(() -> results.size() == 2);
		assertEquals("[3, 0] 支付已取消", results + " " + ShadowToast.getTextOfLatestToast());
		// developerPayload holds the order id after its first underscore.
		PaymentEndpoints.Order order = PaymentEndpoints.order(buy.getStringExtra("developerPayload").split("_")[1]);
		assertEquals(account.uid + " GOOGLEPAY 150 false", order.uid + " " + order.channel + " " + order.money + " " + order.paid);

		// a paid purchase without Play's signature of the game's key is refused before the order server
		InAppBillingService.setPaid(true);
		PaymentEndpoints.setPaid(account.uid);
		PPSPlatform.getInstance().googlePlay(game, "gem", 150, "1", "ppsmobile_s1", "gp", heard);
		buy = buy(game);
		MainLooper.until(() -> results.size() == 4);
		// The paid purchase ends the same way, 3 then 0, and its order is never marked paid.
		assertEquals("[3, 0, 3, 0]", results.toString());
		assertFalse(PaymentEndpoints.order(buy.getStringExtra("developerPayload").split("_")[1]).paid);
	}

	/** Plays Play's purchase screen that game opens next, and hands its result on as the game would. */
	private static Intent buy(GameActivity game) {
		Activity purchase = Game.next(game, InAppBillingService.PurchaseActivity.class);
		// The request code comes from the intent sender that the SDK launched, so the result
		// reaches the SDK's pending purchase.
		PPSPlatform.getInstance().handleGoogleBillingResult(shadowOf(game).getLastIntentSenderRequest().requestCode,
				shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		return purchase.getIntent();
	}

	@Test
	public void leavingTheChargeCenterWithBackTellsTheGameOnce() throws Exception {
		GameActivity game = start();
		Game.login(game);
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "leave");
		Game.next(game, ChargeCenterActivity.class).onBackPressed();
		MainLooper.until(() -> callbacks.contains("13 true"));
		// Leaving is reported exactly once, not once for back and again when the center finishes.
		assertEquals(1, Collections.frequency(callbacks, "13 true"));
	}

	@Test
	public void paymentRejectsAnSdkNotSetUpAnAmountNotPositiveAndBlankIdsAndWantsALogin() throws Exception {
		GameActivity game = start();
		PPSPlatform pps = PPSPlatform.getInstance();
		PPSPlatformListener heard = new PPSPlatformListener();
		// Before a login ppsPayment returns 10 and toasts a request to log in.
		assertEquals(10, pps.ppsPayment(game, 6, "1", "s1", "", heard));
		MainLooper.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Game.login(game);
		// ppsPayment checks only a given amount; googlePlay checks every one
		assertEquals(6, PPSPaymetManager.googlePlay(game, "gem", 0, "1", "s1", "", heard));
		assertEquals("payment:金额无效", ShadowToast.getTextOfLatestToast());
		// A first id that is only a space counts as blank and gives 5. An empty second id gives 4.
		assertEquals(5, pps.ppsPayment(game, 6, " ", "s1", "", heard));
		assertEquals(4, pps.ppsPayment(game, 6, "1", "", "", heard));
		PPSConfigManager.setInitSDK(game, false);
		try {
			assertEquals(9, pps.ppsPayment(game, 6, "1", "s1", "", heard));
		} finally {
			// Restored in finally, so later tests find the SDK set up.
			PPSConfigManager.setInitSDK(game, true);
		}
		// An always-true wait still settles the looper, so any activity that a rejected call
		// posted would be started before the check that none was.
		MainLooper.until(() -> true);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void eachCardTypeTakesOnlyItsNumberAndPasswordLengthsAndAnUnknownTypeSendsNothing() throws Exception {
		GameActivity game = start();
		Game.login(game);
		// Each row holds a type, a valid number and password, then a number and password of wrong
		// lengths. For example, YDCZKHT takes a 17-digit number with a 21-digit password but
		// refuses 18 and 8.
		String[][] cards = { {"YDCZKHT", "12345678901234567", "123456789012345678901", "123456789012345678", "12345678"},
				{"LTCZKHT", "123456789012345", "1234567890123456789", "123456789012345", "123456789012345678"},
				{"JKCARDWAP", "1234567890123456", "1234567890123456", "12345678901234567", "1234567890123456"},
				{"SDOCARD", "1234567890123456", "12345678", "1234567890123456", "123456789"} };
		for (String[] card : cards) {
			// Valid lengths show the progress dialog of a sent order, wrong lengths an alert, and
			// an unknown type no dialog at all.
			assertTrue(card[0], commit(game, card[0], card[1], card[2]) instanceof PPSProgressDialog);
			assertEquals(card[0], "卡号或密码位数不对", shadowOf((AlertDialog) commit(game, card[0], card[3], card[4])).getMessage());
		}
		assertNull(commit(game, "XXCARD", "1234567890123456", "12345678"));
	}

	/** The dialog that a commit on a card view of that type with that number and password shows. */
	private static Dialog commit(GameActivity game, String type, String number, String password) {
		PPSGameCardPaymentView card = new PPSGameCardPaymentView(game, null);
		// The channel list is a one-entry JSON array with channel 12 and the type under test.
		card.initWithQudaoList("卡", PPSQudao.parseQudaoList("[{\"qudao_id\":\"12\",\"type\":\"" + type + "\"}]"), 10, "");
		((TextView) Game.view(card, "ppsgame_payment_card_number")).setText(number);
		((TextView) Game.view(card, "ppsgame_payment_card_pwd")).setText(password);
		// Reset so that a null latest dialog means this click showed none.
		ShadowDialog.reset();
		Game.view(card, "ppsgame_card_order_commit").performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aRefusedOrderAndAFailedRequestShowTheirErrorsAndChargeNothing() throws Exception {
		GameActivity game = start();
		Game.login(game);
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "refused");
		ChargeCenterActivity center = channel(game, ChargeCenterActivity.class, 0);
		String key = PPSGameApi.paymentKey;
		// With a wrong payment key the server refuses the signature: the card shows 签名错误 and the
		// second channel shows 订单信息有误. The key is static, so finally restores it.
		PPSGameApi.paymentKey = "wrong";
		try {
			payByCard(center);
			message("签名错误");
			((AdapterView<?>) Game.view(center, "ppsgame_charge_qudao")).performItemClick(null, 1, 1);
			message("订单信息有误");
		} finally {
			PPSGameApi.paymentKey = key;
		}
		StandInServer server = StandInServer.start();
		// The gateway is replaced by one answering 503, which the card view shows as a network
		// failure. route returns the old endpoint, which finally puts back.
		StandInServer.Endpoint gateway = server.route("pay.game.example", "/interface/pay/gateway",
				request -> StandInServer.Reply.text(503, "text/plain", "down"));
		try {
			payByCard(center);
			message("请求失败，请检查网络");
		} finally {
			server.route("pay.game.example", "/interface/pay/gateway", gateway);
		}
		// None of these failures starts an activity, closes the center or reports a result to
		// native code.
		assertNull(shadowOf(center).getNextStartedActivity());
		assertFalse(center.isFinishing());
		assertFalse(natives.take().toString().contains("nativeOnPayResult"));
	}

	@Test
	public void taiwansOrderChecksTheLimitsAndTheLoginAndARefusedMyCardOrderIsShown() throws Exception {
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		GameActivity game = start();
		Game.login(game);
		// The first channel of the payment config is MyCard's parent, whose amounts must lie from
		// 30 to 10000, so 29 and 10001 are refused.
		PPSQudao parent = PPSQudao.parseQudaoList(PPSPaymetManager.getPaymentConfig(game)).get(0);
		assertEquals("金额不能少于30", shadowOf((AlertDialog) commit(game, parent, 29)).getMessage());
		assertEquals("金额不能多于10000", shadowOf((AlertDialog) commit(game, parent, 10001)).getMessage());
		String key = PPSGameApi.paymentKey;
		PPSGameApi.paymentKey = "wrong";
		try {
			commit(game, parent, 150);
			// With a wrong key, creating the order fails with a toast.
			MainLooper.until(() -> "订单创建失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PPSGameApi.paymentKey = key;
		}
		PPSGameTWPayment view = new PPSGameTWPayment(game, null);
		view.initQudao(150, parent, "");
		// The logout comes after the view is built, which shows that the login is checked when the
		// order is committed.
		new LoginService().logout(game, 2);
		Game.view(view, "tw_order_commit").performClick();
		assertEquals("请登录后再支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(natives.take().toString().contains("nativeOnPayResult"));
	}

	/** The dialog that a commit on a Taiwan view of the parent for that amount shows. */
	private static Dialog commit(GameActivity game, PPSQudao parent, int money) {
		PPSGameTWPayment view = new PPSGameTWPayment(game, null);
		view.initQudao(money, parent, "");
		ShadowDialog.reset();
		Game.view(view, "tw_order_commit").performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The charge center that the game opens, with the channel at that position chosen. */
	private static <T extends ChargeCenterActivity> T channel(GameActivity game, Class<T> type, int position) {
		T center = Game.next(game, type);
		((AdapterView<?>) Game.view(center, "ppsgame_charge_qudao")).performItemClick(null, position, position);
		return center;
	}

	/** Pays with a mobile card of valid lengths on the card view of the charge center. */
	private static void payByCard(ChargeCenterActivity center) {
		// The number is 10 digits and the password 8.
		Game.type(center, "ppsgame_payment_card_number", "1234567890");
		Game.type(center, "ppsgame_payment_card_pwd", "12345678");
		Game.view(center, "ppsgame_card_order_commit").performClick();
	}

	/** The message of the dialog shown last, once it holds the text. */
	private static String message(String text) {
		// The test waits for the text as well as for a dialog, because until the new dialog shows,
		// the previous one is still the latest. String.valueOf turns a missing message into "null"
		// instead of failing.
		MainLooper.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
