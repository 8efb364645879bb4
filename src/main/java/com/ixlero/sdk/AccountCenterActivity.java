/*
 * Shows the logged-in account's name and a purchase button that opens the payment flow through
 * PPSPaymetManager.ppsPayment. The payment uses the role id kept in PPSUserManager and a server id
 * picked by PPSConfigManager.isDev. Every way out that goes through finish reports leavePlatform
 * to the listener held by PPSConfigManager.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * The account center: the account logged in and, unless the game hides it, the way to the charge
 * center with the role and server it gave. Leaving it tells the game.
 */
public class AccountCenterActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_account_center"));
		TextView nameText = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_account_name"));
		// With no one logged in the label shows the prefix alone, so getUser is only read while a
		// login exists.
		nameText.setText(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_order_account")
				+ (LoginService.isLogin() ? LoginService.getUser().name : ""));
		View purchase = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_account_purchase"));
		// GONE rather than INVISIBLE, so a hidden purchase row takes no space in the layout.
		purchase.setVisibility(PPSPaymetManager.isHiddenPruchase ? View.GONE : View.VISIBLE);
		purchase.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// In dev mode the dev server id replaces the normal one; the role id is the same in both
		// cases.
		PPSPaymetManager.ppsPayment(this, PPSUserManager.ROLE_ID,
				PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,
				PPSConfigManager.getListener());
	}

	/** Back leaves through finish, as every other way out does, so that the game is told once. */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// The game's listener hears leavePlatform first, and only then does the activity close.
		PPSConfigManager.getListener().leavePlatform();
		super.finish();
	}
}
