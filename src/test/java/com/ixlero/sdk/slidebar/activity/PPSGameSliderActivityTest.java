/*
 * Drives the slide bar from the game's side. open() logs a user in, waits for the menu to load,
 * opens the bar, taps an item and builds the PPSGameSliderActivity that the tap started. The tests
 * use it to check three things: the slider lands on the tapped item's tab, its back-to-game button
 * finishes it and kills the process, and re-attaching the retained home fragment does not add the
 * tabs twice.
 */
package com.ixlero.sdk.slidebar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderActivityTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	/** The default menu's titles, as the menu keeps them. */
	public static final String DEFAULT = "论坛,礼包,账户,客服,";

	/**
	 * Logs a fresh user in to gameId with an activity standing for the game's, waits for the menu whose
	 * titles are menu, opens the bar and taps item: gives the screen that the tap starts.
	 */
	public static PPSGameSliderActivity open(String gameId, final String menu, String item) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, gameId, "cookie", "u" + System.nanoTime(), "玩家", "", false,
				"", "");
		// Waiting on sliderBarTitleStr until it equals the expected titles ensures the menu has
		// loaded before the bar is opened.
		MainLooper.until(() -> User.getInstance().sliderBarTitleStr.equals(menu));
		game.findViewById(PPSResourcesUtil.getViewID(game, "ppsgame_menu_controller")).performClick();
		ArrayList<View> names = new ArrayList<View>();
		// Searches the view with id 100010 in the game window for views showing the item's text.
		// The parent of the first match is the view that gets clicked.
		game.getWindow().findViewById(100010).findViewsWithText(names, item, View.FIND_VIEWS_WITH_TEXT);
		((View) names.get(0).getParent()).performClick();
		// The tap only records the intent on the game activity. The slider is built from that
		// intent so it sees what the tap put there; the first test checks that this selects the
		// tapped item's tab.
		return Robolectric.buildActivity(PPSGameSliderActivity.class, shadowOf(game).getNextStartedActivity()).setup()
				.get();
	}

	@Test
	public void aMenuItemOpensTheSliderOnItsTabAndBackToGameClosesIt() {
		PPSGameSliderActivity slider = open("10002", DEFAULT, "账户");
		ViewPager pager = slider.findViewById(PPSResourcesUtil.getViewID(slider, "sildebar_ppsgame_home_pager"));
		assertEquals("账户", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

		slider.findViewById(PPSResourcesUtil.getViewID(slider, "slidebar_ppsgame_back_to_game")).performClick();
		assertTrue(slider.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theTabsAreBuiltOnceWhenTheRetainedHomeGetsANewView() {
		PPSGameSliderActivity slider = open("10002", DEFAULT, "账户");
		FragmentManager fragments = slider.getSupportFragmentManager();
		Fragment home = fragments.findFragmentById(PPSResourcesUtil.getViewID(slider, "slidebar_home_bady"));
		// Detaching and re-attaching destroys and recreates the fragment's view but keeps the
		// fragment instance. Four pages, one per DEFAULT title, means the tabs were not added a
		// second time.
		fragments.beginTransaction().detach(home).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(home).commit();
		fragments.executePendingTransactions();
		ViewPager pager = slider.findViewById(PPSResourcesUtil.getViewID(slider, "sildebar_ppsgame_home_pager"));
		assertEquals(4, pager.getAdapter().getCount());
	}
}
