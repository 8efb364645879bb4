/*
 * Logs in through the account tab and opens the recharge-inquiry list. The account gets 21 records
 * for game 10084 this month, one for game 10085 this month, and one for 10085 last month. The test
 * then pages through the list and switches tab and month. The shows helper waits on the list
 * adapter and on the footer view. The steps must stay in this order, because each tap changes what
 * the same list holds.
 */
package com.ixlero.sdk.slidebar.activity;

import static com.ixlero.sdk.slidebar.fragment.AccountTab.text;
import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixlero.sdk.slidebar.fragment.AccountTab;

import java.util.Calendar;
import java.util.Date;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;
import standin.PayRecords;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderRechargeInquiryActivtyTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Test
	public void showsTheRecordsByGameAndMonthAPageAtATime() {
		Accounts.Account account = Accounts.create("pay" + System.nanoTime(), "secret12");
		// 21 records make a first page of 20 plus one left over for the more button, and 21 after
		// it is pressed.
		for (int i = 0; i < 21; i++) {
			PayRecords.add(account.uid, "10084", "本游戏", "O" + i, "6", new Date());
		}
		PayRecords.add(account.uid, "10085", "别的游戏", "P1", "30", new Date());
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		PayRecords.add(account.uid, "10085", "别的游戏", "P2", "68", lastMonth.getTime());
		Activity records = AccountTab.press(AccountTab.open("10084", account, false), "slidebar_account_recharge_check_id");
		ListView list = (ListView) view(records, "sliderbar_list_view");

		shows(records, list, 20, "sliderbar_bottom_more_btn");
		// The first row is O20, the last record added for this game.
		assertEquals("订单号：O20", text(list.getChildAt(0), "sliderbar_recharge_order"));
		view(records, "sliderbar_bottom_more_btn").performClick();
		shows(records, list, 21, "sliderbar_bottom_no_more");
		// After tab1 the month holds 22 records across both games, so again a page of 20 with
		// more. The previous month holds only P2. Tab0 then finds none for that month, so the
		// empty view replaces the list.
		view(records, "ppsgame_slider_tab1").performClick();
		shows(records, list, 20, "sliderbar_bottom_more_btn");
		view(records, "sliderbar_pre_month").performClick();
		shows(records, list, 1, "sliderbar_bottom_no_more");
		view(records, "ppsgame_slider_tab0").performClick();
		MainLooper.until(() -> view(records, "sliderbar_no_history").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Waits for count records in the list and its footer's view named footer. */
	private static void shows(Activity records, ListView list, int count, String footer) {
		// The adapter reports one item more than the records shown, so 20 records means a count of
		// 21.
		MainLooper.until(() -> list.getAdapter().getCount() == count + 1
				&& view(records, footer).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
