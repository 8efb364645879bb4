/*
 * Tests the slider's account tab, opened through AccountTab.open. A logged-in player sees their
 * name, an unbound phone and their avatar, and each of five buttons starts its own screen. An
 * offline guest with a bound phone sees the guest label, the bound state and a network toast, gets
 * no avatar, and is refused a second binding.
 */
package com.ixlero.sdk.slidebar.fragment;

import static org.brironor.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameCommonProblemsActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderBindActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderNewsActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderRechargeInquiryActivty;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderResetPwdActivity;

import org.brironor.MainLooper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SlidebarAccountFragmentTest {

	@Rule
	public final MainLooper settle = new MainLooper();

	@Test
	public void showsTheUserAndOpensItsFiveScreens() {
		Accounts.Account account = Accounts.create("tab" + System.nanoTime(), "secret12");
		Activity slider = AccountTab.open("10080", account, false);
		assertEquals(account.name, ((TextView) view(slider, "accountcenter_username")).getText().toString());
		assertEquals("未绑定", ((TextView) view(slider, "slidebar_account_phone_binding_tishi_id")).getText().toString());
		// The avatar arrives asynchronously from AccountTab.FACE, so this waits for a drawable.
		MainLooper.until(() -> ((ImageView) view(slider, "accountcenter_face")).getDrawable() != null);

		String[][] buttons = {{"slidebar_account_modify_pass_id", PPSGameSliderResetPwdActivity.class.getName()},
				{"slidebar_account_phone_binding_id", PPSGameSliderBindActivity.class.getName()},
				{"slidebar_account_common_problem_id", PPSGameCommonProblemsActivity.class.getName()},
				{"slidebar_account_recharge_check_id", PPSGameSliderRechargeInquiryActivty.class.getName()},
				{"slidebar_account_recharge_news", PPSGameSliderNewsActivity.class.getName()}};
		Intent started = null;
		// Each click starts one activity, and getNextStartedActivity removes it from the queue, so
		// every pass sees only its own intent.
		for (String[] button : buttons) {
			view(slider, button[0]).performClick();
			started = shadowOf(slider).getNextStartedActivity();
			assertEquals(button[1], started.getComponent().getClassName());
		}
		// After the loop, started is the news screen's intent, and it carries the game id.
		assertEquals("10080", started.getStringExtra("game_id"));
		// Building the news screen from that intent shows its no-messages text.
		Activity news = Robolectric.buildActivity(PPSGameSliderNewsActivity.class, started).setup().get();
		assertEquals("暂无消息", ((TextView) view(news, "slidebar_network_not_good_txt")).getText().toString());
	}

	@Test
	public void aGuestWithABoundPhoneOfflineSeesGuestBoundNoAvatarAndCannotBindAgain() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network cleared, the tab sees no connection: it toasts 网络不可用 and loads
		// no avatar.
		shadowOf(network).setActiveNetworkInfo(null);
		Accounts.Account account = Accounts.create("guest" + System.nanoTime(), "secret12");
		// Giving the account a phone makes the tab show it as bound.
		account.phone = "13800001111";
		Activity slider = AccountTab.open("10080", account, true);
		assertEquals("游客", ((TextView) view(slider, "accountcenter_username")).getText().toString());
		assertEquals("已绑定", ((TextView) view(slider, "slidebar_account_phone_binding_tishi_id")).getText().toString());
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) view(slider, "accountcenter_face")).getDrawable());

		view(slider, "slidebar_account_phone_binding_id").performClick();
		assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());
		// The bind button only toasts; no screen is started for an account that already has a
		// phone.
		assertNull(shadowOf(slider).getNextStartedActivity());
	}
}
