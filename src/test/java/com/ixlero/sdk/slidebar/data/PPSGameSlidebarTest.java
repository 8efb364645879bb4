package com.ixlero.sdk.slidebar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;

import java.util.ArrayList;
import java.util.List;

import org.brironor.MainLooper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PPSGameSlidebarTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@Test
	public void afterLoginTheFloatingMenuShowsTheDefaultItemsAndOpens() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, "10002", "cookie", "u1", "玩家", "", false, "", "");
		MainLooper.until(() -> game.getWindow().findViewById(100010) != null);
		PPSGameLineMenu menu = (PPSGameLineMenu) game.getWindow().findViewById(100010);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, menu.menuItemView.getVisibility());

		game.findViewById(PPSResourcesUtil.getViewID(game, "ppsgame_menu_controller")).performClick();
		assertTrue(menu.getIsExpended());
		List<String> names = new ArrayList<String>();
		collect(menu.menuItemView, PPSResourcesUtil.getViewID(game, "ppsgame_item_name"), names);
		assertEquals("[论坛, 礼包, 账户, 客服]", names.toString());
	}

	private static void collect(View view, int id, List<String> names) {
		if (view.getId() == id) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), id, names);
			}
		}
	}
}
