/*
 * Runs the two-request login and holds its result in a static user. login sends the auth cookie
 * for the user's info, and that reply's handler builds a PPSUser. It then sends the game id, uid
 * and cookie to a check URL chosen by region and debug mode. Only the second reply's sign and
 * timestamp complete the user, which is then stored, saved with the cookie and reported to the
 * listener. Both steps fail through LoginHandler, so a half-built user is never published.
 */
package com.ixlero.sdk.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, and the login behind every way in: the passport gives an auth cookie, with
 * which the user's info and the game's login check make the user the game gets.
 */
public class LoginService {

	/**
	 * Static, so all LoginService instances share it; null means logged out, and it is set only
	 * after both login requests succeed.
	 */
	private static PPSUser user;

	public static PPSUser getUser() {
		return user;
	}

	public static boolean isLogin() {
		return user != null;
	}

	/**
	 * Logs the last account in with the stored auth cookie. isCacheUser (a name another game left)
	 * changes nothing here.
	 */
	public void autoLogin(Activity activity, String uname, boolean isShowDelayLogin, boolean isCacheUser) {
		// Uses the cookie saved by an earlier login; uname is only used in the waiting view's
		// message.
		autoLogin(activity, null, GeneraryUsing.getCookie(activity), uname, isShowDelayLogin);
	}

	/**
	 * Logs a stored login in with its auth cookie (type names the site of another site's login).
	 * With isShowDelayLogin a "logging in as ..." view stays for the delay time first; its switch
	 * account choice, unless hidden, opens LoginActivity instead.
	 */
	public void autoLogin(final Activity activity, String type, final String cookie, String name,
			boolean isShowDelayLogin) {
		// Without the waiting view, the login requests start at once.
		if (!isShowDelayLogin) {
			login(activity, cookie, false);
			return;
		}
		// Not cancelable, so Back cannot close it; only the switch button or the timer ends it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false).setMessage(
				String.format(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_auto_login"), name));
		// When this is false, no button is added and the view can only wait out the timer.
		if (PPSUserManager.getShowAutoLoginView()) {
			builder.setNegativeButton(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_switch_account"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(activity, LoginActivity.class));
						}
					});
		}
		// show() returns the dialog that the delayed Runnable checks to see whether the user left
		// it.
		final AlertDialog dialog = builder.show();
		// new Handler() binds to the calling thread's looper, so this must run on a thread that
		// has one. The delay is in seconds, for example 3 gives 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 选了切换账号时对话框已关闭
				if (dialog.isShowing()) {
					dialog.dismiss();
					// Login starts only if the view was still up, so choosing switch account
					// cancels the automatic login.
					login(activity, cookie, false);
				}
			}
		}, PPSUserManager.getDelayTime() * 1000L);
	}

	/** Logs in with the passport's auth cookie: the user's info, then the game's login check. */
	public void login(final Activity activity, final String cookie, final boolean guest) {
		RequestParams params = new RequestParams();
		params.put("authcookie", cookie);
		// First request: the user's info for this cookie. LoginHandler calls onData only for a
		// successful code.
		new AsyncHttpClient().get(PPSGameApi.iQiyiUserInfo, params, new LoginHandler(activity) {
			@Override
			public void onData(JSONObject data) throws JSONException {
				final PPSUser newUser = new PPSUser();
				// getString throws JSONException when uid, user_name or nickname is missing, which
				// counts as a failed login. The other fields use optString and become "" when
				// absent.
				newUser.uid = data.getString("uid");
				newUser.name = data.getString("user_name");
				newUser.nickName = data.getString("nickname");
				newUser.phone = data.optString("phone");
				newUser.email = data.optString("email");
				newUser.face = data.optString("icon");
				RequestParams params = new RequestParams();
				params.put("game_id", PPSUserManager.GAME_ID);
				params.put("user_id", newUser.uid);
				params.put("authcookie", cookie);
				// Four URLs in all, debug or live, each for China or Taiwan. For example, isDebug
				// false with Taiwan gives TAIWAN_UserCheckUrl.
				boolean taiwan = PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan;
				String url = PPSConfigManager.isDebug
						? (taiwan ? PPSGameApi.TAIWAN_UserCheckUrlDEBUG : PPSGameApi.UserCheckUrlDEBUG)
						: (taiwan ? PPSGameApi.TAIWAN_UserCheckUrl : PPSGameApi.UserCheckUrl);
				// Second request. It is nested in the first reply's handler, so it starts only
				// after the user info succeeded.
				new AsyncHttpClient().get(url, params, new LoginHandler(activity) {
					@Override
					public void onData(JSONObject data) throws JSONException {
						// Both are read before user is assigned, so a reply missing sign or
						// timestamp leaves the previous login state as it was.
						newUser.sign = data.getString("sign");
						newUser.timestamp = data.getString("timestamp");
						// The order is: the user, the cookie that logout later sends, the guest
						// flag, and the saved login used by the next auto login.
						user = newUser;
						PPSGameApi.iQiyiAuthCookie = cookie;
						PPSGuestSignInService.GUESTISLOGIN = guest;
						GeneraryUsing.saveLogin(activity, newUser.name, cookie, guest);
						// A login started from the login screen closes it; autoLogin and the guest
						// flow have no such screen to close.
						if (activity instanceof LoginActivity) {
							activity.finish();
						}
						// 1 reports success; failures report 0 through LoginHandler.
						PPSConfigManager.getListener().loginResult(1, newUser);
					}
				});
			}
		});
	}

	/** Logs out (type 2), or changes the account (type 1), which then opens LoginActivity. */
	public void logout(Activity activity, int type) {
		// The cookie is read before it is cleared below, so the logout request still carries it.
		RequestParams params = new RequestParams();
		params.put("authcookie", PPSGameApi.iQiyiAuthCookie);
		// The local state is cleared at once without waiting for this reply.
		new AsyncHttpClient().get(PPSGameApi.iQiyiLogout, params, null);
		user = null;
		PPSGameApi.iQiyiAuthCookie = "";
		PPSGuestSignInService.GUESTISLOGIN = false;
		PPSConfigManager.getListener().logout();
		// Any other type, for example 2, only logs out.
		if (type == 1) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/** A passport reply: its data when the code is A00000; otherwise its message is shown. */
	public abstract static class PassportHandler extends JsonHttpResponseHandler {

		/**
		 * Kept for toasts and resource lookups in the callbacks.
		 */
		protected final Activity activity;

		public PassportHandler(Activity activity) {
			this.activity = activity;
		}

		/**
		 * A JSONException thrown here is caught in onSuccess below and shown as the data-wrong
		 * message.
		 */
		public abstract void onData(JSONObject data) throws JSONException;

		public void onFail(String msg) {
			GeneraryUsing.showToast(activity, msg);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				// A reply without code, or a failing reply without msg, throws JSONException and
				// also shows the data-wrong message.
				if ("A00000".equals(response.getString("code"))) {
					onData(response.optJSONObject("data"));
				} else {
					onFail(response.getString("msg"));
				}
			} catch (JSONException e) {
				onFail(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_data_wrong"));
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Network errors, error statuses and bodies that are not JSON objects all end here,
			// because the two-argument onFailure calls this one.
			onFail(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_order_request_wrong"));
		}
	}

	/**
	 * A login step's reply. A failure leaves the login screen open for another try; elsewhere it
	 * reaches the game as loginResult(0), and the next login opens the screen.
	 */
	abstract static class LoginHandler extends PassportHandler {

		LoginHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			// On LoginActivity the toast is enough, since the user can try again there.
			if (!(activity instanceof LoginActivity)) {
				// Sets the auto-login flag to false, then reports 0 with a null user.
				GeneraryUsing.setIsAutoLogin(activity, false);
				PPSConfigManager.getListener().loginResult(0, null);
			}
		}
	}
}
