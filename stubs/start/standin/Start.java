/*
 * The start: runs GameActivity under Robolectric with the stand-ins, playing the device and the
 * native game. After the launch it performs the steps given in -Dsteps, separated by ";":
 *   <GameActivity static method> [args]   what the native game calls, e.g. onPurchase 6 6 1 gem 宝石 x order-1
 *   key back|volume_up|volume_down        a key to the dialog or screen in front
 *   type <view> <text>                    text into a view of the dialog or screen in front
 *   code <view>                           the last code the stand-in server sent or showed, into a view
 *   tap <view> [number]                   a tap on a view of the dialog or screen in front, or on a list item
 *   link <address>                        a tap on a link to the address in the web page in front
 *   wait <seconds>                        lets the clock run, for delayed work and view animations
 * A view is named by its id name or by the text it shows; the number picks one of several views so named
 * (from 0), or the item position in a list. A tap goes to the nearest clickable view or list row.
 * Arguments with spaces go in double quotes. After each step it prints what changed: the native lines
 * (as they are printed), toasts, dialogs, and the screen in front with its visible texts.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brironor.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

	/** The screens from the first to the one in front, with the intent that started each. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private int toastsShown;
	private int dialogsShown;
	/** The page each web view was last seen to load. */
	private final Map<View, String> pages = new HashMap<View, String>();

	@Test
	public void start() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5f3a9c1e7b2d4a60");
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		screens.add(Robolectric.buildActivity(GameActivity.class).setup());
		intents.add(null);
		settle();
		report("launch");
		Matcher step = Pattern.compile("[^;]+").matcher(System.getProperty("steps", ""));
		while (step.find()) {
			List<String> words = words(step.group());
			if (!words.isEmpty()) {
				try {
					perform(words);
				} catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException badStep) {
					System.out.println("step not done: " + badStep);
				}
				settle();
				report(step.group().trim());
			}
		}
	}

	private static List<String> words(String step) {
		List<String> words = new ArrayList<String>();
		Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(step);
		while (word.find()) {
			words.add(word.group(1) != null ? word.group(1) : word.group(2));
		}
		return words;
	}

	private void perform(List<String> words) throws Exception {
		String verb = words.get(0);
		if (verb.equals("wait")) {
			animate();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words.get(1)) * 1000)));
			animate();
		} else if (verb.equals("key")) {
			int code = words.get(1).equals("back") ? KeyEvent.KEYCODE_BACK
					: words.get(1).equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
			Dialog dialog = frontDialog();
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent event = new KeyEvent(action, code);
				if (dialog != null) {
					dialog.dispatchKeyEvent(event);
				} else {
					front().dispatchKeyEvent(event);
				}
			}
		} else if (verb.equals("type")) {
			((TextView) views(words.get(1)).get(0)).setText(words.get(2));
		} else if (verb.equals("code")) {
			((TextView) views(words.get(1)).get(0)).setText(StandInServer.lastCode());
		} else if (verb.equals("link")) {
			for (View view : all(front().getWindow().getDecorView())) {
				if (view instanceof WebView && shown(view)
						&& !shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, words.get(1))) {
					((WebView) view).loadUrl(words.get(1));
				}
			}
		} else if (verb.equals("tap")) {
			List<View> views = views(words.get(1));
			int number = words.size() > 2 ? Integer.parseInt(words.get(2)) : 0;
			if (views.get(0) instanceof AdapterView && words.size() > 2) {
				AdapterView<?> list = (AdapterView<?>) views.get(0);
				list.performItemClick(list.getChildAt(number - list.getFirstVisiblePosition()), number,
						list.getItemIdAtPosition(number));
			} else {
				tap(views.get(number));
			}
		} else {
			call(verb, words.subList(1, words.size()));
		}
	}

	/** Calls a static method of GameActivity, as the native game does. */
	private static void call(String name, List<String> args) throws Exception {
		for (Method method : GameActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.size()) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String arg = args.get(i);
					values[i] = types[i] == int.class ? Integer.valueOf(arg)
							: types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
				}
				Object result = method.invoke(null, values);
				if (method.getReturnType() != void.class) {
					System.out.println("returned: " + result);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no GameActivity." + name + " with " + args.size() + " arguments");
	}

	private Activity front() {
		return screens.get(screens.size() - 1).get();
	}

	private static Dialog frontDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The shown views of the dialog or screen in front that have the id name or show the text. */
	private List<View> views(String name) {
		List<View> views = new ArrayList<View>();
		Dialog dialog = frontDialog();
		for (View view : all((dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView())) {
			if (shown(view) && (name.equals(idName(view)) || name.equals(String.valueOf(text(view))))) {
				views.add(view);
			}
		}
		if (views.isEmpty()) {
			throw new IllegalArgumentException("no view " + name + " in front");
		}
		return views;
	}

	/** A tap on the view's nearest clickable view or list row. */
	private static void tap(View view) {
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {
				row.performClick();
				return;
			} else if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** Runs the view animations and scrolls in front to the clock's time, as drawn frames would, and ends those done. */
	private void animate() {
		Dialog dialog = frontDialog();
		List<View> views = all(front().getWindow().getDecorView());
		if (dialog != null) {
			views.addAll(all(dialog.getWindow().getDecorView()));
		}
		for (View view : views) {
			view.computeScroll();
			Animation animation = view.getAnimation();
			if (animation != null && !animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation())
					&& view.getAnimation() == animation) {
				view.clearAnimation();
			}
		}
	}

	private static List<View> all(View view) {
		List<View> views = new ArrayList<View>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(all(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	private static String idName(View view) {
		try {
			return view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (Resources.NotFoundException noName) {
			return null;
		}
	}

	/**
	 * Runs the main looper while requests finish, starts the screens the code asked for, and closes
	 * finished ones, handing their result back. A page a web view was asked to load goes into its history
	 * and is reported loaded, as a browser would.
	 */
	private void settle() throws Exception {
		for (int round = 0; round < 40; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (View view : all(front().getWindow().getDecorView())) {
				String page = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
				if (page != null && !page.equals(pages.put(view, page))) {
					shadowOf((WebView) view).pushEntryToHistory(page);
					shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
				}
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				open(started);
			}
			Activity top = front();
			if (top.isFinishing() && screens.size() > 1) {
				ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
				Intent intent = intents.remove(intents.size() - 1);
				closed.pause().stop().destroy();
				System.out.println("closed: " + top.getClass().getSimpleName());
				try {
					shadowOf(front()).receiveResult(intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without startActivityForResult: no result to hand back
				}
				ActivityController<? extends Activity> back = screens.get(screens.size() - 1);
				back.restart().resume();
			}
			Thread.sleep(25);
		}
	}

	private void open(Intent intent) throws Exception {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (name == null) {
			System.out.println("opens outside the app: " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		screens.get(screens.size() - 1).pause().stop();
		screens.add(Robolectric.buildActivity(cls, intent).setup());
		intents.add(intent);
	}

	private void report(String step) {
		System.out.println("== " + step);
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = 0; i < dialogs.size(); i++) {
			if (i >= dialogsShown || dialogs.get(i).isShowing()) {
				System.out.println("dialog" + (dialogs.get(i).isShowing() ? "" : " (closed)") + ": "
						+ texts(dialogs.get(i).getWindow().getDecorView()));
			}
		}
		dialogsShown = dialogs.size();
		Activity activity = front();
		System.out.println("screen: " + activity.getClass().getSimpleName() + " "
				+ texts(activity.getWindow().getDecorView()));
	}

	/** The texts a user sees in a view tree, each as id=text, or the text alone where the view has no id. */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View view : all(root)) {
			CharSequence text = text(view);
			if (text != null && text.length() > 0 && shown(view)) {
				String id = idName(view);
				texts.add(id != null ? id + "=" + text : text.toString());
			}
		}
		return texts;
	}

	/** The text a view shows, its hint while it is empty, or the address of a web page. */
	private static CharSequence text(View view) {
		if (view instanceof WebView) {
			return ((WebView) view).getUrl();
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		return text != null && text.length() == 0 ? ((TextView) view).getHint() : text;
	}

	/**
	 * Whether a user sees the view: it and its parents are visible, and it is not clipped away (a pager's other
	 * pages); a web view, which has no size here, by its parent.
	 */
	private static boolean shown(View view) {
		return view.isShown() && (view instanceof WebView ? (View) view.getParent() : view).getGlobalVisibleRect(new Rect());
	}
}
