/*
 * Robolectric tests of GameActivity as seen from outside: what init prints and broadcasts, the
 * splash and shortcut, string lookup, the no-SD-card and back-key exits, and the static entry
 * points for volume, dialogs, links, IME, wifi and video. The MainLooper rule starts StandInServer
 * before each test and waits for pending HTTP and image work after it. Most tests begin with
 * Game.start and rely on its mounted card, logout and channel wait.
 */
package org.brironor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.widget.PPSExitDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;


@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Rule
	public NativeOutput natives = new NativeOutput();

	@Test
	public void startInitsTheSdkAsksTheLauncherForAShortcutOnceAndRemovesTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A launcher package whose settings provider, at launcher.settings, is the Launcher class
		// below is installed, so the game's shortcut check has a provider to query.
		ProviderInfo settings = new ProviderInfo();
		settings.authority = "launcher.settings";
		settings.readPermission = "com.android.launcher.permission.READ_SETTINGS";
		settings.name = Launcher.class.getName();
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.android.launcher";
		launcher.providers = new ProviderInfo[] {settings};
		shadowOf(app.getPackageManager()).installPackage(launcher);

		GameActivity game = Game.start();
		// each start in this JVM adds a listener to the one platform, so callbacks may repeat
		String device = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
		// The set drops repeats but keeps first-seen order, so two nativeInitSdkComplete lines
		// compare equal to the one listed.
		assertEquals(NativeOutput.lines("nativeInit()", "nativeSetOpenId(1001, org.brironor.dena, " + device + ", 1.0)",
				"resumeBackgroundMusic()", "nativeInitSdkComplete()"), new ArrayList<String>(new LinkedHashSet<String>(natives.take())));
		assertEquals(PPSPaymetManager.PAYMENT_STATUS_OPEN, PPSPaymetManager.PAYMENT_STATUS);
		assertTrue(PPSPaymetManager.getPaymentConfig(game).contains("银联支付"));
		assertEquals(1, shortcuts(app));

		ViewGroup frame = (ViewGroup) game.getView().getParent();
		// Right after start the frame holds three children; two seconds of looper time remove one,
		// leaving two.
		assertEquals(3, frame.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, frame.getChildCount());

		// Launcher now answers with one row per broadcast so far, here one, and the second start
		// sends no broadcast, so the count stays at 1.
		Game.start();
		assertEquals(1, shortcuts(app));
	}

	/**
	 * Counts every INSTALL_SHORTCUT broadcast the app has sent in this test; both the asserts and
	 * Launcher.query read it.
	 */
	private static int shortcuts(Application app) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** The launcher's settings: one favourite for each shortcut asked for. */
	public static class Launcher extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = shortcuts(RuntimeEnvironment.getApplication()); i > 0; i--) {
				// Each row is nulls in the projection's width, so the number of rows is all the
				// cursor carries.
				cursor.addRow(new Object[projection.length]);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theGameGetsTheStringsItsIdsAreNamedFor() throws Exception {
		GameActivity game = Game.start();
		// For every string id in both R.string classes, the text getTextFromStringXML gives for
		// the id must equal the resource found by the field's name; the name is the failure
		// message.
		for (Class<?> strings : new Class<?>[] {org.brironor.dena.R.string.class, com.obtarel.R.string.class}) {
			for (Field id : strings.getFields()) {
				assertEquals(id.getName(), game.getString(game.getResources().getIdentifier(id.getName(), "string",
						game.getPackageName())), GameActivity.getTextFromStringXML(id.getInt(null)));
			}
		}
	}

	@Test
	public void withoutAnSdCardTheGameOnlyOffersToQuit() throws Exception {
		// With the card removed, create shows the no-SD dialog and prints only nativeInit, with no
		// SDK init after it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有检测到SD卡，无法进入游戏。", shadowOf(dialog).getMessage());
		assertEquals(NativeOutput.lines("nativeInit()"), natives.take());
		// 切到后台再回来，按返回键也只能退出
		controller.start().resume().pause().stop().restart().resume();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The button clicked belongs to the first dialog, the no-SD one, and its positive answer
		// kills the process.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backAfterLoginLogsOutOfTheSdkAndEndsTheProcess() throws Exception {
		GameActivity game = Game.start();
		Game.login(game);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after login shows the SDK's PPSExitDialog; its ppsgame_exit view ends both the
		// process and the login.
		MainLooper.until(() -> ShadowDialog.getLatestDialog() instanceof PPSExitDialog);
		Game.view(ShadowDialog.getLatestDialog(), "ppsgame_exit").performClick();
		MainLooper.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(LoginService.isLogin());
	}

	@Test
	public void entryPointsDriveVolumeDialogsLinksTheImeAndTheLifecycle() throws Exception {
		// The controller is built before Game.start but set up after it, so this activity is
		// created with the card mounted and the channels already loaded.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
		Game.start();
		GameActivity game = controller.setup().get();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// Volume up raises STREAM_MUSIC one step, 5 to 6. With setMusicStream(false),
		// raiseMusicStream leaves it at 6; with true, lowerMusicStream takes it back to 5.
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		GameActivity.setMusicStream(false);
		GameActivity.raiseMusicStream();
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		GameActivity.setMusicStream(true);
		GameActivity.lowerMusicStream();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		GameActivity.showNormalDialog("公告", "维护中");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GameActivity.openUrl("http://games.example/news");
		assertEquals("http://games.example/news", shadowOf(game).getNextStartedActivity().getDataString());

		// Opening the IME adds an EditText as the frame's third child; closing it gives focus back
		// to the game view.
		GameActivity.notifyIMEOpenClose(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewGroup) game.getView().getParent()).getChildAt(2) instanceof EditText);
		GameActivity.notifyIMEOpenClose(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.getView().hasFocus());

		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// The wifi state comes back as an int: 0 when off, 1 when on.
		assertEquals(0, GameActivity.isWifiConnected());
		wifi.setWifiEnabled(true);
		assertEquals(1, GameActivity.isWifiConnected());
		assertEquals("游戏", GameActivity.getTextFromStringXML(org.brironor.dena.R.string.app_name));

		natives.take();
		// Pausing and coming back prints exactly one music pause and one music resume.
		controller.pause().stop().restart().start().resume();
		assertEquals(NativeOutput.lines("pauseAllBackgroundMusic()", "resumeBackgroundMusic()"), natives.take());
	}

	@Test
	public void playVideoShowsTheVideoWhichATapSkipsOnlyWhenAllowedThenTheGameViewIsBack() throws Exception {
		GameActivity game = Game.start();
		natives.take();
		// The second argument decides whether a tap skips: with 0 a tap leaves the video running
		// and only completion finishes it; with 1 a tap finishes it. Starting a video pauses the
		// music, which resumes once the activity has finished and the looper has run.
		GameActivity.playVideo("/sdcard/intro.mp4", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NativeOutput.lines("pauseAllBackgroundMusic()"), natives.take());
		VideoActivity video = Game.next(game, VideoActivity.class);
		// The VideoView is the content view's first child and holds the path given.
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("/sdcard/intro.mp4", shadowOf(view).getVideoPath());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(video.isFinishing());
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NativeOutput.lines("resumeBackgroundMusic()"), natives.take());

		GameActivity.playVideo("/sdcard/intro.mp4", 1);
		shadowOf(Looper.getMainLooper()).idle();
		video = Game.next(game, VideoActivity.class);
		((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(video.isFinishing());
	}
}
