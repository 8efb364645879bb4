/*
 * Fills the name field with the last login and shows the guest button only while
 * PPSUserManager.getOPENGUEST allows it. A tap is routed by button: the forgotten-password button
 * opens findPassWord in an outside viewer, and the guest button starts PPSGuestSignInService.
 * Login and register both post the name and password and differ only in the endpoint. A successful
 * reply's authcookie is handed to LoginService.login.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen: an account's name and password to log in or register with, the guests' way in
 * while it is open, and the page for a forgotten password. Leaving it tells the game.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText nameEdit, pwdEdit;

	private Button registerBtn, guestBtn, findPwdBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_login"));
		nameEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_login_name"));
		pwdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_login_pwd"));
		// The login button is not kept in a field, because onClick treats any button not matched
		// below as login.
		button("ppsgame_login");
		registerBtn = button("ppsgame_register");
		guestBtn = button("ppsgame_guest");
		findPwdBtn = button("ppsgame_find_pwd");
		nameEdit.setText(GeneraryUsing.getLastLoginUser(this));
		guestBtn.setVisibility(PPSUserManager.getOPENGUEST() ? View.VISIBLE : View.GONE);
	}

	private Button button(String name) {
		Button button = (Button) findViewById(PPSResourcesUtil.getViewID(this, name));
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, so these fields must be set in onCreate before any
		// click arrives.
		if (v == findPwdBtn) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PPSGameApi.findPassWord)));
		} else if (v == guestBtn) {
			new PPSGuestSignInService(this).SignIn();
		} else {
			// The name is trimmed, but the password is kept exactly as typed.
			String name = nameEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString();
			if (name.length() == 0 || pwd.length() == 0) {
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_login_empty"));
				return;
			}
			RequestParams params = new RequestParams();
			params.put("user_name", name);
			params.put("passwd", pwd);
			// Register and login share the parameters and the reply handling; only the URL
			// differs.
			new AsyncHttpClient().post(v == registerBtn ? PPSGameApi.iQiyiRegister : PPSGameApi.iQiyiLogin, params,
					new LoginService.PassportHandler(this) {
						@Override
						public void onData(JSONObject data) throws JSONException {
							// getString throws JSONException when authcookie is missing, so no
							// login starts without it.
							new LoginService().login(LoginActivity.this, data.getString("authcookie"), false);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// The game hears leavePlatform only on Back, because this screen does not override finish.
		super.onBackPressed();
		PPSConfigManager.getListener().leavePlatform();
	}
}
