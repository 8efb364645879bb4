/*
 * Drives DeNASdkWrapper, set up in setUp for the anysdk id, and the anysdk class through their
 * entry points under Robolectric. It checks the native calls they make through the lines the
 * NativeOutput rule collects. Each test first calls take() to drop what init printed before it, so
 * its asserts see only the calls the test itself causes, in call order.
 */
package com.obtarel;

import static org.brironor.NativeOutput.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtarel.anysdk.anysdk;

import java.util.Collections;
import java.util.Locale;

import org.brironor.NativeOutput;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnySdkWrapperTest {

	@Rule
	public NativeOutput natives = new NativeOutput();

	private Activity activity;
	private DeNASdkWrapper sdk;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new DeNASdkWrapper();
		// Init with the anysdk id loads the plugins, so every test starts with them loaded; what
		// init prints stays in natives until a test takes it.
		sdk.initSDK(activity, activity, new FrameLayout(activity), SdkDefine.sdkid_anysdk);
	}

	@Test
	public void initReportsTheOpenIdAndLoadsThePlugins() {
		// The device text joins maker, model and release with hyphens and is the third argument of
		// nativeSetOpenId; the last argument is empty for this wrapper.
		String device = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
		assertEquals(lines("nativeSetOpenId(2005, org.brironor.dena, " + device + ", )", "nativeInitPlugins()"),
				natives.take());
	}

	@Test
	public void accountCallsAndPurchaseReachTheGame() {
		natives.take();
		sdk.login();
		sdk.logout();
		sdk.accountSwitch();
		// The whole prices 6 and 12 reach nativePay as 6.00 and 12.00, and the order id moves from
		// the first argument to the last.
		sdk.onPurchase("order-7", 6, 12, 2, "gem", "宝石", "extra");
		assertEquals(lines("nativeLogin()", "nativeLogout()", "nativeAccountSwitch()",
				"nativePay(6.00, 12.00, 2, gem, 宝石, extra, order-7)"), natives.take());

		// 小数点用逗号的地区，价格仍是 6.00
		Locale locale = Locale.getDefault();
		// Germany writes 6,00, so getting the same 6.00 shows the price is formatted apart from
		// the default locale; finally puts the old locale back for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			sdk.onPurchase("order-8", 6, 12, 1, "gem", "宝石", "");
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(lines("nativePay(6.00, 12.00, 1, gem, 宝石, , order-8)"), natives.take());
	}

	@Test
	public void anIdWithoutAnSdkReportsTheOpenIdAndTheCallsDoNothing() {
		natives.take();
		DeNASdkWrapper none = new DeNASdkWrapper();
		// This id has no SDK behind it: init still reports the open id but prints no
		// nativeInitPlugins, and the later calls print nothing.
		none.initSDK(activity, activity, new FrameLayout(activity), SdkDefine.sdkid_baidu_dk_91_Android);
		assertFalse(none.isNeedSplash());
		none.login();
		none.onPause();
		assertFalse(none.onKeyBack());
		String device = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
		assertEquals(lines("nativeSetOpenId(2005, org.brironor.dena, " + device + ", )"), natives.take());
	}

	@Test
	public void resumeAfterBackgroundAlsoPauses() {
		natives.take();
		sdk.onResume();
		assertEquals(lines("nativeStartSession()"), natives.take());

		// Listing the app's own process as background before onStop makes the next onResume add
		// nativePause after its nativeStartSession. The second onResume, with the process still
		// background, only starts a session, so the pause comes once per stop.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 1, null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
		sdk.onStop();
		sdk.onResume();
		sdk.onResume();
		assertEquals(lines("nativeStopSession()", "nativeStartSession()", "nativePause()", "nativeStartSession()"),
				natives.take());
	}

	@Test
	public void backIsConsumedOnlyWhileThePluginsAreLoaded() {
		natives.take();
		// Back asks nativeIsSupportFunction(exit); while plugins are loaded it also calls
		// nativeExit and returns true. After onDestroy has printed nativeDestroy and
		// nativeUnLoadPlugins, it asks again but returns false.
		assertTrue(sdk.onKeyBack());
		sdk.onDestroy();
		assertFalse(sdk.onKeyBack());
		assertEquals(lines("nativeIsSupportFunction(exit)", "nativeExit()", "nativeDestroy()", "nativeUnLoadPlugins()",
				"nativeIsSupportFunction(exit)"), natives.take());
	}

	@Test
	public void payingDialogNoResetsThePayState() {
		anysdk any = new anysdk();
		any.initSDK(activity, activity, new FrameLayout(activity));
		natives.take();
		any.showTipDialog();
		// The dialog is shown through the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.paying_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button prints nothing; only the positive one, once the looper has run,
		// prints nativeResetPayState.
		assertEquals(lines(), natives.take());
		any.showTipDialog();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lines("nativeResetPayState()"), natives.take());
	}
}
