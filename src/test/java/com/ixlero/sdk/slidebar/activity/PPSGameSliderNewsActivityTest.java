/*
 * Tests the news flow. A poll by PollingService shows an unread count on the news entry of the
 * account tab, and the news screen lists the polled messages. Opening a message marks it read, and
 * each row's button launches or downloads its game. The second test drives SliderbarNewsAdapter
 * directly to check that a recycled row view is reset to the state of the message it now shows.
 */
package com.ixlero.sdk.slidebar.activity;

import static com.ixlero.sdk.slidebar.fragment.AccountTab.text;
import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.adapter.SliderbarNewsAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.fragment.AccountTab;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.Arrays;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderNewsActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Test
	public void polledMessagesShowAsABadgeAndAsNewsThatOpenAndOfferTheirGame() {
		Activity slider = AccountTab.open("10090", Accounts.create("news" + System.nanoTime(), "secret12"), false);
		View newsText = view(slider, "slidebar_account_recharge_news_txt");
		// The badge is the second child of the news label's parent.
		TextView badge = (TextView) ((ViewGroup) newsText.getParent()).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		// The service is created and given one start command directly, with the same game id the
		// slider was opened for.
		Robolectric.buildService(PollingService.class, new Intent(PollingService.action).putExtra("game_id", "10090"))
				.create().startCommand(0, 1);
		MainLooper.until(() -> badge.getVisibility() == View.VISIBLE);
		// The count of 2 matches the two rows listed below, both unread at this point.
		assertEquals("2", badge.getText().toString());

		Activity news = AccountTab.press(slider, "slidebar_account_recharge_news");
		ListView list = (ListView) view(news, "ListCommonProblems");
		MainLooper.until(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("新服开启", text(first, "news_item_title"));
		assertEquals("启动游戏", text(first, "news_item_launch_game"));
		assertEquals("下载游戏", text(second, "news_item_launch_game"));

		// Opening the first message shows its footer and swaps its icon to the read drawable. The
		// unread count in the database drops from 2 to 1.
		list.performItemClick(first, 0, 0);
		assertEquals(View.VISIBLE, view(first, "news_footer").getVisibility());
		assertEquals(PPSResourcesUtil.getDrawableId(news, "sliderbar_read"),
				shadowOf(((ImageView) view(first, "slidebar_item_news_read_icon")).getDrawable()).getCreatedFromResId());
		assertEquals(1, SlidebarDB.getInstance(news).getUnReadMessageNum("10090"));
		view(first, "news_item_launch_game").performClick();
		// The first row's button starts an intent addressed to a package. The second row's button
		// starts one that carries the apk URL as its data.
		assertEquals("org.brironor.dena", shadowOf(news).getNextStartedActivity().getPackage());
		view(second, "news_item_launch_game").performClick();
		assertEquals("http://mobile.gamesite.example/download/sistergame.apk",
				shadowOf(news).getNextStartedActivity().getDataString());
	}

	@Test
	public void aReusedRowShowsItsOwnMessageOpenOrClosed() {
		Activity news = Robolectric.buildActivity(Activity.class).setup().get();
		// Three messages are bound in turn: unread and closed, unread and open, then read and
		// closed. Every one reuses the first row view, as a ListView does when it recycles rows.
		SliderbarNewsAdapter adapter = new SliderbarNewsAdapter(news,
				Arrays.asList(message(1, false), message(1, true), message(0, false)), SlidebarDB.getInstance(news));
		ListView list = new ListView(news);
		View row = adapter.getView(0, null, list);
		View footer = view(row, "news_footer");
		// Rebinding the row to the open message must show the footer with a bottom margin of 0.
		adapter.getView(1, row, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(0, ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin);
		// Rebinding to a closed message hides the footer again and sets the row image back to the
		// right-arrow drawable.
		adapter.getView(2, row, list);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(PPSResourcesUtil.getDrawableId(news, "slidebar_common_problems_arrows_right"),
				shadowOf(((ImageView) view(row, "news_item_image")).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Builds a message with fixed title, content and status "0". read goes to setIsRead and open
	 * to setNeedOpen.
	 */
	private static SlidebarGamePushSingleM message(int read, boolean open) {
		SlidebarGamePushSingleM message = new SlidebarGamePushSingleM();
		message.setTITLE("消息");
		message.setCONTENT("内容");
		message.setSTATUS("0");
		message.setIsRead(read);
		message.setNeedOpen(open);
		return message;
	}
}
