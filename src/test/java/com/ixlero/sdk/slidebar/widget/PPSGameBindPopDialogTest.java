package com.ixlero.sdk.slidebar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPSGameBindPopDialogTest {

	@Test
	public void buttonsWaitForTheirFieldsAndTheCodeButtonComesBackAfterTheCountdown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<String>();
		PPSGameBindPopDialog dialog = new PPSGameBindPopDialog(activity,
				(type, msgs) -> calls.add(type + Arrays.toString(msgs)), null);
		dialog.show();
		View get = view(dialog, "game_bine_get_code_btn");
		View ok = view(dialog, "game_bine_ok_btn");
		assertFalse(get.isEnabled());
		assertFalse(ok.isEnabled());

		((TextView) view(dialog, "game_bind_input1_tf")).setText("13800138000");
		assertTrue(get.isEnabled());
		assertFalse(ok.isEnabled());
		get.performClick();
		dialog.onBtnClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("60秒后可再次获取", ((TextView) view(dialog, "game_bind_waite_60")).getText().toString());
		assertEquals(View.GONE, get.getVisibility());

		((TextView) view(dialog, "game_bind_input2_tf")).setText("123456");
		ok.performClick();
		assertEquals("[4[13800138000], 5[13800138000, 123456]]", calls.toString());
		dialog.setInRequestBind(true);
		assertEquals(View.GONE, ok.getVisibility());
		assertEquals(View.VISIBLE, view(dialog, "game_bind_in_request").getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, get.getVisibility());
	}

	private static View view(PPSGameBindPopDialog dialog, String name) {
		return dialog.findViewById(PPSResourcesUtil.getViewID(dialog.getContext(), name));
	}
}
