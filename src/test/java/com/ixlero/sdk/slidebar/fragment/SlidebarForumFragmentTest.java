/*
 * Tests the slider's forum tab. The tab asks the sidebar API for the game's forum id, then loads
 * the forum page. Links are loaded with an extra parameter, a load error brings up a retry view,
 * and the back key goes to the page only while its tab is current. setUp wraps the forum-id
 * handler so every request records its game id in asked, and tearDown routes the saved handler
 * back. open reaches the slider through PPSGameSliderActivityTest.open with the 论坛 item.
 */
package com.ixlero.sdk.slidebar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivityTest;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brironor.MainLooper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SlidebarForumFragmentTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	private static final String HOST = "sidebar-api.example";
	private static final String FID = "/api_sidebar/getgamefid";
	private static final String FORUM = "http://mobile.gamesite.example/bbs/forum.php?fid=104";

	private StandInServer server;
	private StandInServer.Endpoint fids;
	/** The game of each forum id request. */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// route returns the handler already set for the path. It is kept in fids while null
		// briefly replaces it, and then the wrapper below, which delegates to it, takes its place.
		fids = server.route(HOST, FID, null);
		server.route(HOST, FID, request -> {
			asked.add(request.param("game_id"));
			return fids.handle(request);
		});
	}

	@After
	public void tearDown() {
		server.route(HOST, FID, fids);
	}

	private static PPSGameSliderActivity open(String gameId, String menu) {
		return PPSGameSliderActivityTest.open(gameId, menu, "论坛");
	}

	private static WebView web(PPSGameSliderActivity slider) {
		return slider.findViewById(PPSResourcesUtil.getViewID(slider, "ppsgame_slider_forum_webview"));
	}

	private static View retry(PPSGameSliderActivity slider) {
		return slider.findViewById(PPSResourcesUtil.getViewID(slider, "sliderbar_forum_empty_txt"));
	}

	@Test
	public void theForumTabGetsItsIdOnceShowsThePageAndRetriesAfterALoadError() {
		// The first open loads the forum once the id comes back. The second open for the same game
		// shows it at once, and the id was asked for only once, so the first answer is kept.
		ShadowWebView first = shadowOf(web(open("10004", PPSGameSliderActivityTest.DEFAULT)));
		MainLooper.until(() -> FORUM.equals(first.getLastLoadedUrl()));
		PPSGameSliderActivity slider = open("10004", PPSGameSliderActivityTest.DEFAULT);
		WebView view = web(slider);
		ShadowWebView web = shadowOf(view);
		assertEquals(FORUM, web.getLastLoadedUrl());
		assertEquals(1, Collections.frequency(asked, "10004"));

		// A link the page follows is loaded again with head_from=app appended.
		web.getWebViewClient().shouldOverrideUrlLoading(view, FORUM + "&page=2");
		String page = web.getLastLoadedUrl();
		assertEquals(FORUM + "&page=2&head_from=app", page);
		// An error on the page records it as failed, and once the page finishes the retry view
		// shows. Retry then loads the forum's base page and hides that view.
		web.getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_RESET", page);
		web.getWebViewClient().onPageFinished(view, page);
		assertEquals(View.VISIBLE, retry(slider).getVisibility());
		assertTrue(SlidebarDB.getInstance(slider).getFailInfo().contains(page));
		retry(slider).performClick();
		assertEquals(FORUM, web.getLastLoadedUrl());
		assertEquals(View.GONE, retry(slider).getVisibility());

		// 带#的地址出错：去掉#再加载，不再后退
		web.setCanGoBack(true);
		web.getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_RESET", FORUM + "#top");
		assertEquals(FORUM, web.getLastLoadedUrl());
		assertEquals(0, web.getGoBackInvocations());
	}

	@Test
	public void withoutAForumIdTheTabOffersToRetryAndAsksAgain() {
		// For 10003 no forum id comes back, so retry shows. A tap sends a second request, which
		// again gets no id, and retry shows again.
		PPSGameSliderActivity slider = open("10003", PPSGameSliderActivityTest.DEFAULT);
		MainLooper.until(() -> retry(slider).getVisibility() == View.VISIBLE);
		retry(slider).performClick();
		MainLooper.until(() -> Collections.frequency(asked, "10003") == 2 && retry(slider).getVisibility() == View.VISIBLE);
	}

	@Test
	public void backGoesBackInTheForumPageWhereverTheServersMenuPutsItsTab() {
		// The server's menu places 论坛 third. The back key must still reach the forum page wherever
		// its tab sits.
		PPSGameSliderActivity slider = open("10010", "礼包,客服,论坛,隐藏,");
		ShadowWebView web = shadowOf(web(slider));
		MainLooper.until(() -> web.getLastLoadedUrl() != null);
		web.setCanGoBack(true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the page can go back, back calls goBack once and the slider stays open.
		slider.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(slider.isFinishing());

		((ViewPager) slider.findViewById(PPSResourcesUtil.getViewID(slider, "sildebar_ppsgame_home_pager"))).setCurrentItem(0);
		// With the pager on its first page, back finishes the slider without another goBack.
		slider.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(slider.isFinishing());
	}
}
