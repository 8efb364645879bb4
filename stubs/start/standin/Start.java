/*
 * The start: runs GameActivity under Robolectric with the stand-ins, playing the device and the
 * native game. After the launch it performs the steps given in -Dsteps, separated by ";":
 *   <GameActivity static method> [args]   what the native game calls, e.g. onPurchase 6 6 1 gem 宝石 x order-1
 *   key back|volume_up|volume_down        a key to the dialog or screen in front
 *   type <view id name> <text>            text into a view of the dialog or screen in front
 *   tap <view id name> [item position]    a tap on a view (or a list item) of the dialog or screen in front
 *   wait <seconds>                        lets the clock run, for delayed work
 * Arguments with spaces go in double quotes. After each step it prints what changed: the native lines
 * (as they are printed), toasts, dialogs, and the screen in front with its visible texts.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brironor.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The screens from the first to the one in front, with the intent that started each. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private int toastsShown;
	private int dialogsShown;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5f3a9c1e7b2d4a60");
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words.get(1)) * 1000)));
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
			((TextView) view(words.get(1))).setText(words.get(2));
		} else if (verb.equals("tap")) {
			View view = view(words.get(1));
			if (words.size() > 2) {
				AdapterView<?> list = (AdapterView<?>) view;
				int position = Integer.parseInt(words.get(2));
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
						list.getItemIdAtPosition(position));
			} else {
				view.performClick();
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

	private View view(String idName) {
		Activity activity = front();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(idName, "id", "android");
		}
		Dialog dialog = frontDialog();
		View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
		if (view == null) {
			view = activity.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " in front");
		}
		return view;
	}

	/**
	 * Runs the main looper while requests finish, starts the screens the code asked for, and closes
	 * finished ones, handing their result back.
	 */
	private void settle() throws Exception {
		for (int round = 0; round < 40; round++) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** The visible texts of a view tree, each as id=text. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				String id = (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) + "=" : "";
				texts.add(id + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
