/*
 * Robolectric tests of account flows driven through GameActivity's static entry points. They cover
 * a first login by registration, later automatic logins with the delay dialog, guest login and
 * binding, the exit guide on logout, account switching, and input and server errors on the login
 * and bind screens. They also cover the delay dialog's switch button, a stale stored login, and a
 * logout whose guide page fails to load. Accounts come from the Accounts store with names made
 * unique by System.nanoTime, so a test never hits a name that is already registered.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSExitDialog;

import java.time.Duration;

import org.brironor.Game;
import org.brironor.GameActivity;
import org.brironor.MainLooper;
import org.brironor.NativeOutput;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Rule
	public NativeOutput natives = new NativeOutput();

	@Test
	public void theFirstLoginRegistersOnTheLoginScreenAndLaterOnesAreAutomatic() throws Exception {
		GameActivity game = Game.start();
		GameActivity.accountLogin();
		LoginActivity screen = Game.next(game, LoginActivity.class);
		// The nanoTime suffix makes the name new, so registering can't fail on a taken name.
		String name = "n" + System.nanoTime();
		Game.type(screen, "ppsgame_login_name", name);
		Game.type(screen, "ppsgame_login_pwd", "secret");
		Game.view(screen, "ppsgame_register").performClick();
		// Splitting on '(' and ',' puts the method name at index 0 and the uid at index 1. For
		// example, "nativeLoginComplete(u1, s, n, d)" gives u1.
		String uid = natives.until("nativeLoginComplete(").split("[(,]")[1];
		assertEquals(Accounts.byName(name).uid, uid);
		assertTrue(screen.isFinishing());
		// After the login a view with id 100010 is on the game window and shown.
		assertTrue(game.getWindow().findViewById(100010).isShown());

		// With a three-second login delay, the stored login now shows a dialog naming the user
		// with a visible negative button. It completes only after the three seconds pass.
		PPSPlatform.getInstance().setDelayLogin(true, 3);
		GameActivity.accountLogin();
		MainLooper.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog delay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在以 " + name + " 登录…", shadowOf(delay).getMessage());
		assertEquals(View.VISIBLE, delay.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The session id in the completion is 32 lower-case hex digits.
		assertTrue(natives.until("nativeLoginComplete(").matches("nativeLoginComplete\\(" + uid + ", [0-9a-f]{32}, " + name + ", .*"));
	}

	@Test
	public void aGuestLogsInAsTheDevicesGuestAndPayingAsksThemToBindTheAccount() throws Exception {
		GameActivity game = Game.start();
		GameActivity.accountLogin();
		Game.view(Game.next(game, LoginActivity.class), "ppsgame_guest").performClick();
		natives.until("nativeLoginComplete(");
		String uid = LoginService.getUser().uid;
		assertTrue(PPSGuestSignInService.GUESTISLOGIN);
		// A second login reuses the device's guest, so the completion carries the same uid.
		GameActivity.accountLogin();
		natives.until("nativeLoginComplete(" + uid + ", ");

		// A guest's purchase opens the bind screen with a toast instead of the charge center.
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "order-" + uid);
		BindAccountActivity bind = Game.next(game, BindAccountActivity.class);
		assertEquals("游客请先绑定账号再充值", ShadowToast.getTextOfLatestToast());
		String email = uid + "@mail.example";
		Game.type(bind, "ppsgame_bind_email", email);
		Game.type(bind, "ppsgame_bind_pwd", "secret");
		// Binding with an email and a password turns the guest into a regular account named by
		// that email and clears GUESTISLOGIN.
		Game.view(bind, "ppsgame_bind").performClick();
		MainLooper.until(bind::isFinishing);
		assertFalse(PPSGuestSignInService.GUESTISLOGIN);
		assertEquals(email, LoginService.getUser().name);
		assertFalse(Accounts.byUid(uid).guest);
	}

	@Test
	public void logoutShowsTheExitGuideWhoseButtonsLogOutAndWhoseCloseIconKeepsTheSession() throws Exception {
		GameActivity game = Game.start();
		Game.login(game);
		PPSExitDialog guide = guide();
		assertEquals("看看新游戏", ((android.widget.Button) Game.view(guide, "ppsgame_exit_action")).getText());
		// Every clickable part of the guide but the close icon logs out. The exit button does so
		// with a toast, the action button by opening the new-games page, and the picture by
		// opening the guide page.
		Game.view(guide, "ppsgame_exit").performClick();
		MainLooper.until(() -> "注销成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LoginService.isLogin());

		// The test logs in again before each case, because each click above ended the session.
		Game.login(game);
		Game.view(guide(), "ppsgame_exit_action").performClick();
		assertEquals("http://mobile.game.example/app/new", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(LoginService.isLogin());

		Game.login(game);
		Game.view(guide(), "ppsgame_exit_pic").performClick();
		assertEquals("http://mobile.game.example/app/guide", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(LoginService.isLogin());

		Game.login(game);
		guide = guide();
		Game.view(guide, "ppsgame_exit_close").performClick();
		assertFalse(guide.isShowing());
		assertTrue(LoginService.isLogin());
	}

	private static PPSExitDialog guide() {
		// Resets the dialog record first, so the wait below sees only the dialog that this logout
		// shows, not one left from an earlier case.
		ShadowDialog.reset();
		GameActivity.accountLogout();
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSExitDialog);
		return (PPSExitDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void switchingTheAccountLogsOutAndTheUserWhoLogsInOnTheScreenReachesTheGame() throws Exception {
		GameActivity game = Game.start();
		Game.login(game);
		Accounts.Account other = Accounts.create("o" + System.nanoTime(), "secret");
		// Switching logs the current user out before the login screen appears, as the next assert
		// checks.
		GameActivity.accountSwitch();
		LoginActivity screen = Game.next(game, LoginActivity.class);
		assertFalse(LoginService.isLogin());
		Game.type(screen, "ppsgame_login_name", other.name);
		Game.type(screen, "ppsgame_login_pwd", "secret");
		Game.view(screen, "ppsgame_login").performClick();
		natives.until("nativeLoginComplete(" + other.uid + ", ");
	}

	@Test
	public void theLoginAndBindScreensShowAnEmptyFieldAWrongPasswordAndATakenNameAndStayOpen() throws Exception {
		GameActivity game = Game.start();
		Accounts.Account account = Accounts.create("e" + System.nanoTime(), "secret");
		GameActivity.accountLogin();
		LoginActivity screen = Game.next(game, LoginActivity.class);
		// An empty form is refused at once with a toast, before any request. A wrong password and
		// a taken name come back from the server, so those checks wait.
		Game.view(screen, "ppsgame_login").performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		Game.type(screen, "ppsgame_login_name", account.name);
		Game.type(screen, "ppsgame_login_pwd", "wrong");
		Game.view(screen, "ppsgame_login").performClick();
		MainLooper.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Game.view(screen, "ppsgame_register").performClick();
		MainLooper.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After all three errors the screen is still open and no one is logged in.
		assertFalse(screen.isFinishing() || LoginService.isLogin());

		Game.view(screen, "ppsgame_guest").performClick();
		MainLooper.until(LoginService::isLogin);
		// The guest's purchase opens the bind screen. Its empty form and a taken name are refused
		// the same way.
		GameActivity.onPurchase(6, 6, 1, "gem", "宝石", "", "order");
		BindAccountActivity bind = Game.next(game, BindAccountActivity.class);
		Game.view(bind, "ppsgame_bind").performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		Game.type(bind, "ppsgame_bind_email", account.name);
		Game.type(bind, "ppsgame_bind_pwd", "secret");
		Game.view(bind, "ppsgame_bind").performClick();
		// The text check tells the server's refusal apart from the previous toast, which asked for
		// the account and password.
		MainLooper.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() > 3);
		assertFalse(bind.isFinishing());
		// A failed bind leaves the user a guest.
		assertTrue(PPSGuestSignInService.GUESTISLOGIN);
	}

	@Test
	public void theDelayViewsSwitchOpensTheScreenUnlessHiddenAndAStaleStoredLoginOpensItNextTime() throws Exception {
		GameActivity game = Game.start();
		Accounts.Account account = Accounts.create("d" + System.nanoTime(), "secret");
		// A stored login with the account's valid cookie lets accountLogin log in without the
		// screen.
		GeneraryUsing.saveLogin(game, account.name, account.cookie, false);
		PPSPlatform.getInstance().setDelayLogin(true, 3);
		GameActivity.accountLogin();
		MainLooper.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Pressing the negative button during the delay cancels the automatic login. Once the
		// delay passes, the login screen opens and no one is logged in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Game.next(game, LoginActivity.class);
		assertFalse(LoginService.isLogin());

		PPSPlatform.getInstance().setDelayLogin(false);
		// A stored cookie that the server rejects gives a toast and no login. The stored login is
		// then not tried again, so the next accountLogin opens the screen.
		GeneraryUsing.saveLogin(game, account.name, "stale", false);
		GameActivity.accountLogin();
		MainLooper.until(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LoginService.isLogin());
		GameActivity.accountLogin();
		Game.next(game, LoginActivity.class);

		// Reset so that the wait below sees this dialog, not the earlier one.
		ShadowAlertDialog.reset();
		GeneraryUsing.saveLogin(game, account.name, account.cookie, false);
		PPSPlatform.getInstance().setDelayLogin(true, 3);
		PPSPlatform.getInstance().setShowSwitchAccount(false);
		GameActivity.accountLogin();
		MainLooper.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// PPSPlatform is a shared singleton, so the flag is restored as soon as the dialog exists;
		// the dialog was already built with the button hidden.
		PPSPlatform.getInstance().setShowSwitchAccount(true);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void whenTheExitGuideFailsToLoadTheUserIsLoggedOutAndTheRequestKeptToResend() throws Exception {
		GameActivity game = Game.start();
		Game.login(game);
		String guide = PPSGameApi.EXIT_URL;
		// A guide URL that the server doesn't serve. EXIT_URL is static, so finally restores it.
		PPSGameApi.EXIT_URL = "http://mobile.game.example/app/no_guide";
		try {
			GameActivity.accountLogout();
			MainLooper.until(() -> "注销成功！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PPSGameApi.EXIT_URL = guide;
		}
		// The logout happens anyway. The failed request, with game_id 10002 appended, is kept in
		// SlidebarDB to be sent again.
		assertFalse(LoginService.isLogin());
		assertTrue(SlidebarDB.getInstance(game).getFailInfo().contains("http://mobile.game.example/app/no_guide?game_id=10002"));
	}
}
