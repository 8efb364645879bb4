/*
 * Opens the FAQ screen from the account tab of a logged-in slider and checks that the list shows
 * three rows with the loading animation hidden. It then taps one row twice: the first tap shows
 * that row's answer footer and the second hides it. After each tap the main looper idles for a
 * second, so any delayed show or hide has run before the check.
 */
package com.ixlero.sdk.slidebar.activity;

import static com.ixlero.sdk.slidebar.fragment.AccountTab.text;
import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixlero.sdk.slidebar.fragment.AccountTab;

import java.time.Duration;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class PPSGameCommonProblemsActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Test
	public void listsTheQuestionsAndATapOpensAndClosesTheAnswer() {
		Activity slider = AccountTab.open("10083", Accounts.create("faq" + System.nanoTime(), "secret12"), false);
		Activity faq = AccountTab.press(slider, "slidebar_account_common_problem_id");
		ListView list = (ListView) view(faq, "ListCommonProblems");
		MainLooper.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
		assertEquals(View.GONE, view(faq, "silder_load_more_anim").getVisibility());
		// Position 1 is used for both getChildAt and performItemClick, so the row whose footer is
		// checked is the row the click targets.
		View row = list.getChildAt(1);
		assertEquals("忘记原密码怎么办？", text(row, "item_title"));
		assertEquals(View.GONE, view(row, "item_footer").getVisibility());

		list.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, view(row, "item_footer").getVisibility());
		assertEquals("请先绑定手机，再联系客服找回密码。", text(row, "item_data"));
		list.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, view(row, "item_footer").getVisibility());
	}
}
