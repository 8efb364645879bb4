/*
 * Logs a guest in through three requests. A device id is exchanged once for a macid, which is
 * cached; the macid is exchanged for an auth cookie; and the cookie goes through
 * LoginService.login with guest true. Every step uses LoginHandler, so a failure is reported like
 * a failed normal login.
 */
package com.ixlero.sdk.services;

import android.app.Activity;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.util.GeneraryUsing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest login: the guest account of this device, made by the passport the first time, logged in.
 */
public class PPSGuestSignInService {

	/**
	 * Set by LoginService when a login completes and cleared on logout. It is static, so it
	 * describes the current session for the whole process.
	 */
	public static boolean GUESTISLOGIN = false;

	private final Activity activity;

	public PPSGuestSignInService(Activity activity) {
		this.activity = activity;
	}

	public void SignIn() {
		String macId = GeneraryUsing.getCacheDataByKey(activity, "guestMacId");
		// A cached macid skips the first request, and only an empty value makes it.
		if (macId.length() > 0) {
			login(macId);
			return;
		}
		RequestParams params = new RequestParams();
		// The UUID kept by PPSUUID stays the same across runs, so the device sends the same id
		// each time.
		params.put("device_id", PPSUUID.getLocalUUID(activity));
		new AsyncHttpClient().post(PPSGameApi.iQiyiGetMacId, params, new LoginService.LoginHandler(activity) {
			@Override
			public void onData(JSONObject data) throws JSONException {
				String macId = data.getString("macid");
				// Cached before the login request, so a later failure does not lose the macid.
				GeneraryUsing.setCacheDataByKey(activity, "guestMacId", macId);
				login(macId);
			}
		});
	}

	private void login(String macId) {
		RequestParams params = new RequestParams();
		params.put("macid", macId);
		new AsyncHttpClient().post(PPSGameApi.iQiyiGuestLogin, params, new LoginService.LoginHandler(activity) {
			@Override
			public void onData(JSONObject data) throws JSONException {
				// The guest's cookie then takes the normal two-step login, with guest set to true.
				new LoginService().login(activity, data.getString("authcookie"), true);
			}
		});
	}
}
