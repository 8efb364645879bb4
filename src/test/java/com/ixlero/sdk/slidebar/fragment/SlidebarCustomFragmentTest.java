/*
 * Tests the help button on the slider's 客服 tab for game 10002. With no active network, the click
 * only toasts and loads nothing. With the network back, it loads the support chat page and hides
 * the help layout, and once the page finishes the progress layout goes too.
 */
package com.ixlero.sdk.slidebar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivityTest;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlidebarCustomFragmentTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Test
	public void theHelpPageLoadsWhenTheNetworkIsUpAndAToastSaysWhenItIsNot() {
		PPSGameSliderActivity slider = PPSGameSliderActivityTest.open("10002", PPSGameSliderActivityTest.DEFAULT, "客服");
		WebView web = slider.findViewById(PPSResourcesUtil.getViewID(slider, "ppsgame_slider_custom_webview"));
		View help = slider.findViewById(PPSResourcesUtil.getViewID(slider, "slidebar_custom_help"));
		View helpLayout = slider.findViewById(PPSResourcesUtil.getViewID(slider, "ppsgame_slider_custom_help_layout"));
		View progress = slider.findViewById(PPSResourcesUtil.getViewID(slider, "ppsgame_slider_custom_progress_layout"));
		ConnectivityManager network = (ConnectivityManager) slider.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved before it is cleared, so it can be restored below.
		NetworkInfo up = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		help.performClick();
		assertEquals(slider.getString(PPSResourcesUtil.getStringId(slider, "sliderbar_recharge_inquuiry_str8")),
				ShadowToast.getTextOfLatestToast());
		// The WebView has loaded no address yet, so the offline click loaded nothing.
		assertNull(shadowOf(web).getLastLoadedUrl());

		shadowOf(network).setActiveNetworkInfo(up);
		// Makes later loadUrl calls run the client's page callbacks; without this, the progress
		// layout is never hidden.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		help.performClick();
		assertEquals("http://m.53kf.com/KF_ACCOUNT_ID/54/1", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, helpLayout.getVisibility());
		MainLooper.until(() -> progress.getVisibility() == View.GONE);
	}
}
