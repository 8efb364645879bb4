/*
 * Test helpers that drive the slidebar the way a player does. open logs a fresh game activity in
 * with an account's fields, waits for the floating menu, taps its 账户 item and builds the slider
 * that was started. press taps a named view and builds the screen it starts, and text reads a
 * label from a row. started is the step both share: it turns the last intent a screen started into
 * a running activity, so every call must follow a tap that starts one.
 */
package com.ixlero.sdk.slidebar.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;

import org.brironor.Game;
import org.brironor.MainLooper;
import org.robolectric.Robolectric;

import standin.Accounts;

/** Opens the slidebar's account tab as a player does after a login, and follows the screens it starts. */
public class AccountTab {

	/**
	 * Avatar address passed to initSlideBar; the account tab loads the face image from it.
	 */
	public static final String FACE = "https://passport.example/images/face.png";

	/** Logs in with a game activity, taps the floating menu's 账户 item and shows the slider screen. */
	public static Activity open(String gameId, Accounts.Account account, boolean guest) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, gameId, account.cookie, account.uid, account.name,
				account.phone, guest, account.email, FACE);
		MainLooper.until(() -> game.getWindow().findViewById(100010) != null);
		((View) game.getWindow().findViewById(100010).findViewWithTag("账户").getParent().getParent()).performClick();
		return started(game);
	}

	/** Taps the view named name on screen and shows the screen it starts. */
	public static Activity press(Activity screen, String name) {
		Game.view(screen, name).performClick();
		return started(screen);
	}

	@SuppressWarnings("unchecked")
	static Activity started(Activity from) {
		// getNextStartedActivity takes the intent off the queue and gives null when nothing was
		// started, which then fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class named in the intent that can't be loaded fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	public static String text(View row, String name) {
		return ((TextView) Game.view(row, name)).getText().toString();
	}
}
