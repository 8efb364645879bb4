/*
 * Tests the change-password screen. setUp reaches it by logging in through AccountTab and pressing
 * the modify button, so each test starts on a fresh screen with a password of secret12. submit
 * fills the old, new and repeated fields and taps OK. The first test follows a success through the
 * toast, the stored password, a new cookie, the broadcast to the game, the User singleton and the
 * request form. The second test triggers one refusal at a time.
 */
package com.ixlero.sdk.slidebar.activity;

import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.fragment.AccountTab;
import com.ixlero.sdk.slidebar.module.User;

import java.util.List;

import org.brironor.MainLooper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderResetPwdActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private Accounts.Account account;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		// nanoTime keeps each test's account name distinct within a run.
		account = Accounts.create("pwd" + System.nanoTime(), "secret12");
		screen = AccountTab.press(AccountTab.open("10081", account, false), "slidebar_account_modify_pass_id");
	}

	@Test
	public void changesThePasswordAndHandsTheNewCookieToTheGame() {
		String oldCookie = account.cookie;
		submit("secret12", "better123", "better123");
		// The screen finishes only after the server's reply, so this waits instead of asserting at
		// once.
		MainLooper.until(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("better123", account.password);
		assertFalse(oldCookie.equals(account.cookie));
		// Only the last broadcast is checked, so broadcasts sent earlier during login don't
		// matter.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		// The action ends with 10081, the game id opened in setUp.
		assertEquals("om.pps.sdk.slidebar.data.updateUser10081", update.getAction());
		assertEquals(account.cookie, update.getStringExtra("authcookie"));
		assertEquals(account.cookie, User.getInstance().authCookie);
		// 密码和凭证在请求体里，不在地址里
		StandInServer.Request request = StandInServer.last("passport.example", "/apis/user/reset_passwd.action");
		assertEquals("POST", request.method);
		assertTrue(request.body.contains("newpass=better123"));
	}

	@Test
	public void refusesAnEmptyOldPasswordAShortOrMismatchedNewOneAndAWrongOldOne() {
		submit("", "better123", "better123");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		// short6 has six characters and is refused, so a new password needs at least seven.
		submit("secret12", "short6", "short6");
		assertEquals("新密码须多于6位", ShadowToast.getTextOfLatestToast());
		submit("secret12", "better123", "better124");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// The first three refusals are asserted at once, with no wait. Only the wrong old password
		// needs the server's answer, so this one waits for its toast.
		submit("wrong123", "better123", "better123");
		MainLooper.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret12", account.password);
		// A refused change leaves the stored password alone and keeps the screen open.
		assertFalse(screen.isFinishing());
	}

	private void submit(String oldPwd, String newPwd, String again) {
		((TextView) view(screen, "game_reset_input1_tf")).setText(oldPwd);
		((TextView) view(screen, "game_reset_input2_tf")).setText(newPwd);
		((TextView) view(screen, "game_reset_input3_tf")).setText(again);
		view(screen, "game_reset_ok_btn").performClick();
	}
}
