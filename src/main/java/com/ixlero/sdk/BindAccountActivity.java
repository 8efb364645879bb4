/*
 * Sends the guest's auth cookie with a typed email and password to the guest-to-user endpoint.
 * When the passport handler's onData runs, the user from LoginService takes the email as both name
 * and email, the guest flag is cleared, the login is saved and the screen closes. An empty field
 * stops the request with a toast.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONObject;

/**
 * Makes the guest logged in a full account, with an email as its name and a password.
 */
public class BindAccountActivity extends Activity implements View.OnClickListener {

	private EditText emailEdit, pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_bind_account"));
		emailEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_bind_email"));
		pwdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_bind_pwd"));
		findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_bind")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The email is trimmed, but the password is sent exactly as typed, so spaces in it count.
		final String email = emailEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString();
		if (email.length() == 0 || pwd.length() == 0) {
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_login_empty"));
			return;
		}
		RequestParams params = new RequestParams();
		// The guest's current cookie names the account to convert; the same cookie is saved
		// afterwards, so the account keeps it.
		params.put("authcookie", PPSGameApi.iQiyiAuthCookie);
		params.put("email", email);
		params.put("passwd", pwd);
		new AsyncHttpClient().post(PPSGameApi.iQiyiGuestToUser, params, new LoginService.PassportHandler(this) {
			@Override
			public void onData(JSONObject data) {
				PPSUser user = LoginService.getUser();
				user.name = email;
				user.email = email;
				// Cleared along with the name change so that the guest sign-in flag no longer
				// holds for this session.
				PPSGuestSignInService.GUESTISLOGIN = false;
				// The false argument is passed in the same position where the guest path would
				// differ, and the email is stored as the saved login name.
				GeneraryUsing.saveLogin(activity, email, PPSGameApi.iQiyiAuthCookie, false);
				GeneraryUsing.showToast(activity, PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_bind_success"));
				finish();
			}
		});
	}
}
