/*
 * Brings GameActivity to a known state for a test and then walks through it. start mounts the SD
 * card, ends any login left from an earlier test and waits for payment channels; login stores an
 * account and waits for the SDK to report it. next and view find the activity or view to act on.
 * All waiting goes through MainLooper.until, which idles the main looper while background work
 * finishes.
 */
package org.brironor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Accounts;

/** Plays the device for GameActivity: the SD card in, the stand-in server up, accounts logged in. */
public class Game {

	/** GameActivity started, with its payment channels loaded (but for Google Play) and nobody logged in. */
	public static GameActivity start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Login state is static in the SDK and outlives a test in the same JVM, so a listener is
		// set before logout is called.
		if (LoginService.isLogin()) {
			PPSPlatform.getInstance().setListener(new PPSPlatformListener());
			new LoginService().logout(null, 2);
		}
		final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// With Google billing there is no channel list to wait for, so either sign ends the wait.
		MainLooper.until(() -> PPSPaymetManager.isGoogleBilling || !PPSPaymetManager.getPaymentConfig(game).isEmpty());
		return game;
	}

	/** A new account logged in from the game, as a stored login is on a later start. */
	public static Accounts.Account login(GameActivity game) {
		// nanoTime keeps the names of accounts made in different tests apart.
		final Accounts.Account account = Accounts.create("u" + System.nanoTime(), "secret");
		GeneraryUsing.saveLogin(game, account.name, account.cookie, false);
		PPSPlatform.getInstance().setDelayLogin(false);
		GameActivity.accountLogin();
		// Matching the uid keeps an earlier account's login from ending the wait.
		MainLooper.until(() -> LoginService.isLogin() && LoginService.getUser().uid.equals(account.uid));
		return account;
	}

	/** The activity that from starts next, created and shown. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) {
		// peek leaves the intent in place for getNextStartedActivity, which removes it, so a later
		// call sees the start after it.
		MainLooper.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view of that id name. */
	public static View view(Activity activity, String id) {
		return activity.findViewById(PPSResourcesUtil.getViewID(activity, id));
	}

	public static View view(View parent, String id) {
		return parent.findViewById(PPSResourcesUtil.getViewID(parent.getContext(), id));
	}

	public static View view(Dialog dialog, String id) {
		return dialog.findViewById(PPSResourcesUtil.getViewID(dialog.getContext(), id));
	}

	public static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}
}
