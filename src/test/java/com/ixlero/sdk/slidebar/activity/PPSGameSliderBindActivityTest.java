package com.ixlero.sdk.slidebar.activity;

import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.fragment.AccountTab;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;

import java.time.Duration;
import java.util.List;

import org.brironor.MainLooper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.Accounts;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderBindActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private Accounts.Account account;
	private Activity slider;
	private Activity screen;
	/**
	 * An eleven-digit number that the screen accepts, unlike the seven-digit one used in the
	 * refusal test.
	 */
	private final String phone = "13912345678";

	@Before
	public void setUp() throws Exception {
		account = Accounts.create("bind" + System.nanoTime(), "secret12");
		slider = AccountTab.open("10082", account, false);
		screen = AccountTab.press(slider, "slidebar_account_phone_binding_id");
	}

	@Test
	public void bindsThePhoneWithTheSmsCodeAndHandsItToTheGame() throws Exception {
		View getCode = view(screen, "game_bine_get_code_btn");
		TextView wait = (TextView) view(screen, "game_bine_waite_text");
		((TextView) view(screen, "game_bind_input1_tf")).setText(phone);
		getCode.performClick();
		// Requesting a code hides the button and shows a countdown text in its place; the wait
		// holds until that text appears.
		MainLooper.until(() -> wait.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, getCode.getVisibility());
		assertTrue(wait.getText().toString().endsWith("秒后可再次获取"));

		((TextView) view(screen, "game_bind_input2_tf")).setText(AccountEndpoints.smsCode(phone));
		view(screen, "game_bind_ok_btn").performClick();
		MainLooper.until(() -> screen.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, account.phone);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		// The action carries the game id 10082 that setUp opened the slider with.
		assertEquals("om.pps.sdk.slidebar.data.updateUser10082", update.getAction());
		assertEquals(phone, update.getStringExtra("phone"));
		// in the game's process, the broadcast is what updates the user
		User.getInstance().phone = "";
		RuntimeEnvironment.getApplication().sendBroadcast(update);
		MainLooper.until(() -> phone.equals(User.getInstance().phone));

		// Idling 60 seconds runs the countdown out: the button comes back and the countdown text
		// hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, getCode.getVisibility());
		assertEquals(View.GONE, wait.getVisibility());

		// back on the slider, the gift tab claims nothing: no claim was waiting for this bind
		int[] claims = {0};
		// route returns the endpoint it replaces. It is kept in claim so the original route can be
		// put back after the requests are counted.
		StandInServer.Endpoint claim = StandInServer.start().route("mobile-api.example", "/api_sidebar/getpacks",
				request -> {
					claims[0]++;
					return StandInServer.Reply.json(new JSONObject());
				});
		// Pausing and resuming the slider is the moment a claim would be sent. until(() -> true)
		// lets any request this starts reach the counting route before the original is restored.
		new Instrumentation().callActivityOnPause(slider);
		new Instrumentation().callActivityOnResume(slider);
		MainLooper.until(() -> true);
		StandInServer.start().route("mobile-api.example", "/api_sidebar/getpacks", claim);
		assertEquals(0, claims[0]);
		assertFalse(DataUtils.BooleanBindSuccessful);
	}

	@Test
	public void refusesAWrongPhoneNumberAnEmptyCodeAndAWrongCode() {
		((TextView) view(screen, "game_bind_input1_tf")).setText("1380000");
		view(screen, "game_bine_get_code_btn").performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((TextView) view(screen, "game_bind_input1_tf")).setText(phone);
		view(screen, "game_bind_ok_btn").performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((TextView) view(screen, "game_bind_input2_tf")).setText("000000x");
		view(screen, "game_bind_ok_btn").performClick();
		MainLooper.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// account.phone stays empty and the screen stays open, showing that the wrong code bound
		// nothing.
		assertEquals("", account.phone);
		assertFalse(screen.isFinishing());
	}
}
